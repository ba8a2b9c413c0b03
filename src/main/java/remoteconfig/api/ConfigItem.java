package remoteconfig.api;

import java.util.Map;

/**
 * The remote values of one function of a config section, read by key with the caller's default.
 */
public interface ConfigItem {
    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    <T> T getObject(String key, Class<T> classOfT, T defaultValue);

    Map<String, ValueAccessor> getAll();
}
