package app.ad.popup;

import android.content.Context;
import android.text.format.DateUtils;

import app.settings.AppConfig;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.prinerel.model.ad.DialogAdConfig;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * 弹窗广告展示策略。
 */
public final class PopupAdKt {

    /**
     * Maps an ad id to the preference key storing its last show time. Unknown ids return null,
     * which makes shouldShowPopup return false.
     */
    public static final String lastShowKey(String adId) {
        switch (adId) {
            case "update_popup_ad":
                return "update_last_show_time";
            case "tools_popup_ad":
                return "tools_pop_ad_last_show_time";
            case "9Apps_detail_popup_ad":
                return "detail_page_ad_last_show_time";
            case "tools_cleaner_popup_ad":
                return "clean_last_show_time";
            case "9Apps_add_popup_ad":
                return "download_pop_last_show_time";
            case "9Apps_exit_popup_ads":
                return "exit_ad_last_show_day";
            case "9Apps_download_popup_ads":
                return "detail_download_ad_last_show_day";

            default:
                return null;
        }
    }

    /**
     * Maps an ad id to its show-count key. It must list the same ids as lastShowKey, since both
     * keys must be non-null for a popup to show.
     */
    public static final String showTimesKey(String adId) {
        switch (adId) {
            case "update_popup_ad":
                return "update_ad_show_times";
            case "tools_popup_ad":
                return "tool_pop_ad_times";
            case "9Apps_detail_popup_ad":
                return "detail_page_ad_show_times";
            case "tools_cleaner_popup_ad":
                return "clean_ad_show_times";
            case "9Apps_add_popup_ad":
                return "download_ad";
            case "9Apps_exit_popup_ads":
                return "exit_ad_show_times";
            case "9Apps_download_popup_ads":
                return "detail_download_ad_show_times";

            default:
                return null;
        }
    }

    /**
     * 新用户保护期内不展示；否则按当天展示次数和展示间隔判断，允许展示时记录展示时间和次数。
     */
    public static final boolean shouldShowPopup(String adId, DialogAdConfig autoDialogAdConfig) {
        // The new-user check comes first, so nothing is read or written during protection.
        if (AppConfig.isNewUserProtected()) {
            LogUtils.logVerbose("in new user protect");
            return false;
        }
        boolean shouldShow = false;
        Context context = NineAppsApplication.getContext();
        String showTimesKey = PopupAdKt.showTimesKey(adId);
        String lastShowKey = PopupAdKt.lastShowKey(adId);
        if (showTimesKey != null && lastShowKey != null) {
            int defaultCount = 0;
            int showCount = PrefsStore.getInt(context, showTimesKey, defaultCount);
            // With no config, shouldShow stays false and nothing is recorded.
            if (autoDialogAdConfig != null) {
                long lastShowTime = PrefsStore.getLongOrMinusOne(context, lastShowKey);
                boolean isToday = DateUtils.isToday(lastShowTime);
                // A show on an earlier day (local time zone) resets the stored count, so maxTimes
                // is a per-day limit.
                if (!isToday) {
                    showCount = 0;
                    PrefsStore.putInt(context, showTimesKey, 0);
                }
                // firstTimeShow allows one show per day and ignores maxTimes and gapTime.
                if (autoDialogAdConfig.getFirstTimeShow()) {
                    shouldShow = showCount == 0;
                } else {
                    // gapTime is in minutes. For example, a gap of 30 needs more than 1,800,000 ms
                    // since the last show.
                    shouldShow = showCount < autoDialogAdConfig.getMaxTimes() && (System.currentTimeMillis() - lastShowTime) > autoDialogAdConfig.getGapTime() * 60000;
                }
                LogUtils.logVerbose("adId " + adId + " isToday " + isToday + " showNum " + showCount + " maxTime " + autoDialogAdConfig
                        .getMaxTimes() + " gap " + (System.currentTimeMillis() - lastShowTime) + " gapConfig " + autoDialogAdConfig
                        .getGapTime());
            }
            // A true result is recorded as a show here, before the caller displays anything.
            if (shouldShow) {
                PrefsStore.putLongInAppPrefs(context, lastShowKey, System.currentTimeMillis());
                PrefsStore.putInt(context, showTimesKey, showCount + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * 返回是否存在缓存广告；不存在且 takeIfMissing 为 true 时调用 takeAd。
     */
    public static final boolean checkAndRecordShown(String adId, boolean takeIfMissing) {
        boolean cachedAdsExists = AdLoader.hasCachedAds(adId);
        if (!cachedAdsExists && takeIfMissing) {
            AdLoader.takeAd(adId);
        }
        return cachedAdsExists;
    }

    /**
     * 默认参数入口：mask 的第 2 位置位时 takeIfMissing 取 true。
     */
    public static boolean checkAndRecordShown$default(String adId, boolean takeIfMissing, int mask, Object marker) {
        return checkAndRecordShown(adId, (mask & 2) != 0 ? true : takeIfMissing);
    }

}
