/*
 * Supplies the app-info string; ConfigSetting falls back to DefaultAppInfoProvider when none is
 * set.
 */
package remoteconfig.api;

/**
 * 提供应用信息
 *
 * 如果没有手动设置AppInfoProvider，默认使用 DefaultAppInfoProvider（区域信息+版本号）
 */
public interface AppInfoProvider {

    String getAppInfo();
}
