/*
 * Stand-in for the crash reporter's custom-key store (no crash service here): keeps the keys the app sets, to be
 * attached to a crash report.
 */
package lib.keys;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeyStore {

    public static final CustomKeyStore instance = new CustomKeyStore();

    public final Map<String, Object> keys = new LinkedHashMap<>();

    public static CustomKeyStore getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        keys.put(key, value);
    }
}
