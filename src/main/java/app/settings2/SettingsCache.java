package app.settings2;

import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton store of integer settings keyed by name.
 */
public class SettingsCache {

    private Map<String, Integer> values = new ConcurrentHashMap<>();

    static {
        // Reads the SDK level when the class loads; the value is not used.
        int sdkInt = Build.VERSION.SDK_INT;
    }

    private SettingsCache() {
    }

    public static SettingsCache getInstance() {
        return InstanceHolder.instance;
    }

    public final void onValuesChanged() {
        // Nothing is notified when values change.
    }

    public void put(String key, int value) {
        values.put(key, value);
        onValuesChanged();
    }

    private static class InstanceHolder {
        /**
         * Created once, when the holder class first loads on the first getInstance call.
         */
        static SettingsCache instance = new SettingsCache();
    }
}
