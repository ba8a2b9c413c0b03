/*
 * Reads interstitial settings from the remote config section app_ad_control, keyed by placement
 * id, and falls back to fixed defaults when the item or key is missing: countdown 3, video
 * countdown 5, HTML countdown 3 and task act TASKACT_BUTTON. getAdTheme picks a theme at random,
 * weighted by a configured white percentage.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api;

import androidx.annotation.NonNull;

import app.sdk.setup.RemoteConfig;

import remoteconfig.api.ConfigItem;

import java.util.Random;

public final class ApiInterstitialConfig {
    public static final String SECTION              = "app_ad_control";
    public static final String KEY_AD_ACT           = "ad_fullscreen_task_act";
    public static final String KEY_AD_COUNT_DOWN    = "ad_fullscreen_task_countdown";
    public static final String KEY_AD_THEME         = "percent_white";
    public static final String KEY_AD_HTML_AD_COUNAT_DOAWN    = "ad_fullscreen_html_countdown";
    public static final String KEY_VIDEO_AD_COUNT_DOWN = "ad_fullscreen_video_countdown";
    public static final String FUNC_THEME           = "ad_theme";

    public static final int THEME_WHITE = 0;
    public static final int THEME_BLACK = 1;

    public static final ApiInterstitialConfig INSTANCE = new ApiInterstitialConfig();

    /**
     * The value of a key of the section's function, or the default while the remote config has
     * none.
     */
    private int getInt(String funcKey, String key, int defaultValue) {
        // The function key selects the item, so each placement id can carry its own values.
        ConfigItem config = RemoteConfig.item(SECTION, funcKey);
        return config == null ? defaultValue : config.getInt(key, defaultValue);
    }

    public static final int getAdCountDown(@NonNull String placementId) {
        return INSTANCE.getInt(placementId, KEY_AD_COUNT_DOWN, 3);
    }

    public static final int getVideoAdCountDown(@NonNull String placementId) {
        return INSTANCE.getInt(placementId, KEY_VIDEO_AD_COUNT_DOWN, 5);
    }

    public static final int getAdTaskAct(@NonNull String placementId) {
        return INSTANCE.getInt(placementId, KEY_AD_ACT, ApiInterstitialAd.TASKACT_BUTTON);
    }

    public static final int getAdTheme() {
        // 通过远程配置，控制主题，范围：0~100，代表白色主题:黑色主题比例
        int percentWhite = INSTANCE.getInt(FUNC_THEME, KEY_AD_THEME, 50);
        // nextInt(100) yields 0 to 99, so a percentWhite of 30 gives white on 30 of 100 draws. A
        // value of 0 or less always gives black, and 100 or more always gives white. A fresh
        // Random is created on each call.
        return new Random().nextInt(100) < percentWhite ? THEME_WHITE : THEME_BLACK;
    }

    public static final int getHtmlAdCountDown(@NonNull String placementId) {
        return INSTANCE.getInt(placementId, KEY_AD_HTML_AD_COUNAT_DOAWN, 3);
    }
}
