/*
 * Stand-in for the analytics SDK's event builder (the SDK is not available here). An event is a
 * name and key/value pairs; sending it posts them form-encoded to <api host>/stat/event on one
 * background thread, in the order sent. The api host is the app's own "api_host" setting (the
 * "9apps" preferences); without one nothing is sent. A failed post is dropped.
 */
package statlib.client.core.event.builder;

import android.util.Log;

import android.app.Application;
import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBuilder {

    public static final String PATH = "/stat/event";

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stat-event");
        t.setDaemon(true);
        return t;
    });

    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public EventBuilder(String name) {
        this.name = name == null ? "" : name;
    }

    /** A null value leaves the key out. */
    public EventBuilder put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public EventBuilder putAll(Map<String, ?> values) {
        if (values != null) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public void send() {
        sendWithLevel(0);
    }

    public void commit() {
        send();
    }

    public void report() {
        send();
    }

    public void upload() {
        send();
    }

    public void uploadWithPriority(int level) {
        sendWithLevel(level);
    }

    /** level: the event's priority, sent along with it. */
    public void sendWithLevel(int level) {
        StringBuilder body = new StringBuilder();
        append(body, "ev", name);
        append(body, "level", String.valueOf(level));
        append(body, "ts", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(body, e.getKey(), e.getValue());
        }
        String host = apiHost();
        if (host == null || host.isEmpty()) {
            return;
        }
        final String url = host + PATH;
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        SENDER.execute(() -> post(url, bytes));
    }

    private static String apiHost() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null
                    : app.getSharedPreferences("9apps", Context.MODE_PRIVATE).getString("api_host", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void append(StringBuilder sb, String key, String value) {
        try {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
    }

    private static void post(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            conn.getResponseCode();
        } catch (Exception e) {
            Log.d("EventBuilder", "event not sent: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
