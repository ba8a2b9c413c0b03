/*
 * Static getters over RemoteConfigManager. Each one names a config group and item, then reads a
 * key with a fallback default. The ad dialog getters share the dialog_ad item and differ only in
 * the key they read.
 */
package app.settings;

import app.browser.ClassRule;
import app.sdk.setup.ActivationHelper;
import com.prinerel.model.ad.DialogAdConfig;
import com.prinerel.model.ad.DownloadPageAdSwitcher;
import com.prinerel.model.home.HeaderBarJumpInfo;
import java.util.List;
import remoteconfig.api.ConfigItem;
import remoteconfig.api.RemoteConfigManager;

/**
 * @description 一些已集成到RemoteConfig的配置
 */
public final class AppConfig {
  /**
   * Returns null when the key is absent; unlike the list getters, an error from the lookup
   * propagates to the caller.
   */
  public static HeaderBarJumpInfo getHeaderBarJumpInfo(){
    return RemoteConfigManager.instance.getConfigItem("config_common","header_bar_jump").getObject("jump_info", HeaderBarJumpInfo.class, null);
  }
  public static List<String> getInterceptPackages(){
    try {
      // A raw List is requested, so the cast to List<String> is unchecked and element types are
      // not verified; a non-list value or any Throwable gives null.
      Object o = RemoteConfigManager.instance.getConfigItem("config_common","pkg_pretend").getObject("intercept_pkg", List.class, null);
      return (List<String>)(o instanceof List ? o : null);
    }catch (Throwable e){
      return null;
    }

  }
  /**
   * 激活后未超过配置的天数时返回true
   */
  public static boolean isNewUserProtected() {
    int newUserDays =  RemoteConfigManager.instance.getConfigItem("config_common","new_user_protect").getInt("day",0);
    long activatedTime = ActivationHelper.getActivationDataReader().getActivationTime();
    // For example, day=3 gives 3*24*3600000 = 259,200,000 ms, so this returns true within three
    // days of activation. The 24L keeps the product in long arithmetic. day=0 returns false unless
    // the activation time lies in the future.
    return System.currentTimeMillis() - activatedTime < newUserDays * 24L * 3600000;
  }
  /**
   * 返回配置的静默下载大小，单位bytes
   */
  public static long getSilentDownloadSize(){
    // The default is 100*1024*1024 = 104,857,600 bytes when silent_size is absent.
    return RemoteConfigManager.instance.getConfigItem("config_common","silent_download").getLong("silent_size", 100 * 1024 * 1024);
  }
  public static boolean isSilentDownloadEnabled(){
    // Off by default; reads the same silent_download item as getSilentDownloadSize.
    return RemoteConfigManager.instance.getConfigItem("config_common","silent_download").getBoolean("silent_switch", false);
  }
  public static List<ClassRule> getInterceptClasses(){
    try {
      Object o = RemoteConfigManager.instance.getConfigItem("config_common","pkg_pretend").getObject("intercept_class", List.class, null);
      // Same raw-List lookup as getInterceptPackages, so elements are not checked to be ClassRule;
      // any failure yields null.
      return (List<ClassRule>)(o instanceof List ? o : null);
    }catch (Throwable e){
      return null;
    }

  }

  /**
   * 详情页下载按钮弹窗广告，已集成到RemoteConfig
   */
  public static DialogAdConfig getDetailDownloadAd(){
    // A new DialogAdConfig is built as the fallback on every call, even when the key is present,
    // because arguments are evaluated before getObject runs.
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject("detail_download_ad",  DialogAdConfig.class, new DialogAdConfig());
  }
  public static DialogAdConfig getDetailPageAd(){
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject("detail_page_ad",  DialogAdConfig.class, new DialogAdConfig());
  }
  public static DownloadPageAdSwitcher getDetailPageSwitcher(){
    return RemoteConfigManager.instance.getConfigItem("config_ad","detail_page_switch").getObject("detail_page_sw",  DownloadPageAdSwitcher.class, new DownloadPageAdSwitcher());
  }
  /**
   * 下载页弹窗广告，已集成到RemoteConfig
   */
  public static DialogAdConfig getDownloadAd(){
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject("download_ad",  DialogAdConfig.class, new DialogAdConfig());
  }

  /**
   * Exit动作弹窗广告，已集成到RemoteConfig
   */
  public static DialogAdConfig getExitAd(){
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject("exit_ad",  DialogAdConfig.class, new DialogAdConfig());
  }

  /**
   * 更新提示弹窗广告，已集成到RemoteConfig
   */
  public static DialogAdConfig getUpdatePopupAd(){
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject("update_popup_ad",  DialogAdConfig.class, new DialogAdConfig());
  }

  /**
   * Reads any dialog_ad entry by key; the named ad getters above are fixed-key forms of this call.
   */
  public static DialogAdConfig getDialogAd(String key){
    return RemoteConfigManager.instance.getConfigItem("config_ad","dialog_ad").getObject(key,  DialogAdConfig.class, new DialogAdConfig());
  }
}
