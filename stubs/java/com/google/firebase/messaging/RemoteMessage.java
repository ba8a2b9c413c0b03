/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the push service is not here): a message
 * read from the extras of the intent that delivers it; every string extra but "from" and "to" is
 * a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String to;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle b = extras == null ? new Bundle() : extras;
        from = b.getString("from");
        to = b.getString("to");
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !"from".equals(key) && !"to".equals(key)) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }
}
