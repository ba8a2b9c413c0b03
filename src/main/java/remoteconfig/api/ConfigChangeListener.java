/*
 * Callback receiving a section key and the config item for it.
 */
package remoteconfig.api;

public interface ConfigChangeListener {

    void onConfigChanged(String sectionKey, ConfigItem configItem);
}
