/*
 * Prepares home-feed data after it is fetched. Items are filtered by type-specific emptiness and
 * visibility rules, apps in personalized sections may be swapped for replacement entries, and
 * special-topic apps can be cached; processHomeData runs these steps in order. The class also
 * picks the request type for high-frequency requests. That choice is a small state machine kept in
 * preferences: the current type, a cursor, the time of the last switch, an interval in minutes and
 * two count limits, read and rewritten by nextRequestType.
 */
package app.home.filter;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.contentcard.ContentCardHelper;
import app.stat2.StatisticsManager;
import app.update.AppListCache;
import app.update.PackageManagerHelper;
import app.update.PortalConfigManager;
import app.update.UpdateManager;
import app.util2.AppInstallHelper;
import app.util2.AppListFilter;
import app.util2.AppReplacer;
import app.util2.ListUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.bean.HomeData;
import com.mobile.indiapp.bean.HomeDataItem;
import com.mobile.indiapp.bean.Personalized;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HomeDataHelper {

    public static void filterItems(HomeData homeData, boolean needSetDailyFlag) {
        filterItemsWithBatch(homeData, needSetDailyFlag, false);
    }

    /**
     * Within every personalized item, each app that is installed and not pending update is swapped
     * for the replace-map entry with the same package name, and the replaced names are reported as
     * statistic 20004 with the batch id. Returns null when there is no data, no replace map or no
     * installed-package list; otherwise it returns the set it creates.
     */
    public static Set<Long> replacePersonalizedApps(HomeData homeData, boolean replaceInstalled) {
        if (homeData == null || homeData.isItemEmpty()) {
            return null;
        }
        if (homeData.items != null) {
            // AppReplacer runs on the items before any early return below, so it takes effect even
            // when the replace map is empty.
            AppReplacer.replaceInHomeData(homeData.items, replaceInstalled, "1");
        }

        // 如果最新批次的替换列表为空
        // 就没有应用需要替换，也就不需进行剩下的动作
        ConcurrentHashMap<String, AppDetails> replaceAppList = UpdateManager.getInstance().getReplaceApps();
        if (replaceAppList == null || replaceAppList.isEmpty()) {
            return null;
        }

        androidx.collection.ArrayMap<String, PackageInfo> installedList = PackageManagerHelper.getInstance().getInstalledPackages();
        if (installedList == null || installedList.isEmpty()) {
            return null;
        }

        Set<String> updateList = UpdateManager.getInstance().getUpdateApps().keySet();
        Set<String> installedKeys = installedList.keySet();

        // 未填充，始终返回空集合
        Set<Long> replaceIds = new HashSet<>();

        // 替换的包名列表
        StringBuilder replacePkgNamesBuilder = new StringBuilder();

        int size = homeData.items.size();
        for (int i = 0; i < size; i++) {
            HomeDataItem item = homeData.items.get(i);
            Personalized personalized = item.personalized;
            if (personalized == null) {
                continue;
            }

            List<AppDetails> appList = personalized.getPersonalizedApps();
            if (appList == null) {
                continue;
            }

            int innerSize = appList.size();
            for (int j = 0; j < innerSize; j++) {
                AppDetails oldApp = appList.get(j);
                String pkgName = oldApp.getPackageName();
                // 应用未安装，则不做替换
                if (!installedKeys.contains(pkgName)) {
                    continue;
                }

                // 应用正在更新中，则不做替换
                if (updateList.contains(pkgName)) {
                    continue;
                }

                AppDetails updatedApp = replaceAppList.get(pkgName);
                if (updatedApp != null) {
                    // Swapping by index keeps the list size fixed, so innerSize stays valid for
                    // the rest of the loop.
                    appList.set(j, updatedApp);
                    replacePkgNamesBuilder.append(pkgName).append(",");
                }
            }

            // 做统计
            String replacePkgNames = replacePkgNamesBuilder
                    .toString();
            if (!TextUtils.isEmpty(replacePkgNames) && replacePkgNames.endsWith(",")) {
                // The trailing comma is trimmed before reporting; for example, a builder holding
                // a,b, is sent as a,b.
                replacePkgNames = replacePkgNames.substring(0, replacePkgNames.length() - 1);
                HashMap<String, String> extendMap = new HashMap<String, String>();
                extendMap.put("batchId", homeData.batchId);
                StatisticsManager.getInstance().report("20004", null, replacePkgNames, extendMap);
            }
        }

        return replaceIds;
    }

    /**
     * Walks the items with an explicit iterator so entries can be removed in place while scanning.
     * Each item type has its own rule for dropping it. Special items (types 1 and 11) and
     * personalized items (type 20) are judged by AppListFilter using the batch id and
     * compareBatchId. Types 52, 100 and 101 are always kept, and any type not listed is removed.
     */
    public static void filterItemsWithBatch(HomeData homeData, boolean needSetDailyFlag, boolean compareBatchId) {
        if (homeData == null) return;

        List<HomeDataItem> items = homeData.items;
        String batchId = homeData.batchId;
        // Used as a flag, so only the first type 1 item that survives filtering is marked daily3,
        // and only when needSetDailyFlag is true.
        int daily3Count = 0;
        Iterator<HomeDataItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            HomeDataItem item = iterator.next();
            int type = item.type;
            switch (type) {
                case 1:
                    if (AppListFilter.filterSpecialApps(item.special, batchId, compareBatchId)) {
                        iterator.remove();
                    } else {
                        if (needSetDailyFlag) {
                            // 只标记第一个保留的专题为 daily3
                            if (daily3Count == 0) {
                                item.special.setDaily3(true);
                                daily3Count = 1;
                            }
                        }
                    }
                    break;
                case 2:
                    if (AppListFilter.isDiscoverBannerEmpty(item.banner)) {
                        iterator.remove();
                    }
                    break;
                case 5:
                    if (AppListFilter.isBannerGroupEmpty(item.bannerGroup)) {
                        iterator.remove();
                    }
                    break;
                case 13:
                    if (AppListFilter.isAgilityListEmpty(item.agility)) {
                        iterator.remove();
                    }
                    break;
                case 11:
                    if (AppListFilter.filterSpecialApps(item.special, batchId, compareBatchId)) {
                        iterator.remove();
                    }
                    break;
                case 12:
                    if (AppListFilter.isVarietyEmpty(item.variety)) {
                        iterator.remove();
                    }

                    break;
                case 20:
                    if (AppListFilter.filterPersonalizedApps(item.personalized, batchId, compareBatchId)) {
                        iterator.remove();
                    }
                    break;

                case 22:
                    if (AppListFilter.isFeedbackEmpty(item.feedback)) {
                        iterator.remove();
                        break;
                    }
                    // Empty feedback was removed just above, so item.feedback is non-null for the
                    // hide check and the flag update below.
                    if (shouldHideFeedback(item)) {
                        iterator.remove();
                    }
                    // This runs even if the item was just removed: an always-display feedback item
                    // resets the stored display flag that shouldHideFeedback reads.
                    if (item.feedback.getAlwaysDisplay() == 1) {
                        PrefsStore.putBoolean(NineAppsApplication.getContext(), "key_feed_back_display", false);
                    }
                    break;
                case 28:
                case 40:
                case 41:
                case 29:
                    if (item.contentCard == null) {
                        iterator.remove();
                        break;
                    }
                    AppDetails appDetails = item.contentCard.getApp();
                    if (appDetails == null) {
                        iterator.remove();
                        break;
                    }
                    if (TextUtils.isEmpty(item.contentCard.getCardBg())) {
                        iterator.remove();
                        break;
                    }
                    // When isFilterApp is 1, a card whose app is already installed on the device
                    // is dropped.
                    if (item.contentCard.isFilterApp == 1) {
                        if (AppInstallHelper.isPackageInstalled(NineAppsApplication.getContext(), appDetails.getPackageName())) {
                            iterator.remove();
                            break;
                        }
                    }
                    // Both helper calls run for each card that passed the checks above, before
                    // shouldShow decides, so they run even for cards that end up removed.
                    ContentCardHelper.recordUpdate(item.contentCard);
                    ContentCardHelper.updateDailyShow(item.contentCard);
                    if (!ContentCardHelper.shouldShow(item.contentCard)) {
                        iterator.remove();
                        break;
                    }


                    break;
                case 52:
                case 101:
                case 100:
                    break;
                default:
                    iterator.remove();
                    break;
            }
        }
    }

    /**
     * Request type 1 adds all special-topic apps to AppListCache before filtering, so apps from
     * items removed later are cached too, and it marks the first kept special as daily3. Any other
     * type only filters. Both paths then call replacePersonalizedApps with replaceInstalled false
     * and ignore its result; the same instance comes back, changed in place.
     */
    public static HomeData processHomeData(HomeData homeData, int requestType) {
        if (homeData == null || homeData.isItemEmpty()) {
            return homeData;
        }

        if (requestType == 1) {
            AppListCache.getInstance().addApps(collectSpecialApps(homeData));
            filterItems(homeData, true);
            replacePersonalizedApps(homeData, false);
        } else {
            filterItems(homeData, false);
            replacePersonalizedApps(homeData, false);
        }

        return homeData;
    }

    /**
     * Returns true (hide) whenever the portal feedback switch is 0, whatever the item. Otherwise a
     * null item or null feedback stays shown, and feedback whose alwaysDisplay is 0 is hidden only
     * once the stored display flag is true.
     */
    public static boolean shouldHideFeedback(HomeDataItem item) {
        int feedbackSwitch = PortalConfigManager.getInstance().getConfig().getFeedbackSwitch();
        // 开关关闭时直接隐藏
        if (feedbackSwitch == 0) {
            return true;
        }
        if (item == null) {
            return false;
        }
        if (item.feedback == null) {
            return false;
        }
        boolean isDisplay = PrefsStore.getBoolean(NineAppsApplication.getContext(), "key_feed_back_display", false);
        boolean alwaysDisplay = item.feedback.getAlwaysDisplay() == 0;
        if (alwaysDisplay && isDisplay) {
            return true;
        }

        return false;
    }

    /**
     * Gathers the apps of every item's special into one list, skipping items without a special or
     * with an empty app list; returns null only when the data or its item list is null.
     */
    public static List<AppDetails> collectSpecialApps(HomeData homeData) {
        if (homeData == null || homeData.items == null) return null;
        List<AppDetails> result = new ArrayList<>();
        List<HomeDataItem> items = homeData.items;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            AppSpecial special = items.get(i).special;
            if (special == null) continue;

            List<AppDetails> apps = special.getApps();
            if (!ListUtils.isListEmpty(apps)) {
                result.addAll(apps);
            }
        }

        return result;
    }

    /**
     * 获取请求类型
     *
     * @param requestType 主请求的类型
     * @return 高频请求使用的请求类型
     */
    public static int getRequestType(int requestType) {
        // Only the main request type 1 advances the rotation; any other type reuses the stored
        // current type without writing anything.
        int currentType = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_TYPE", 0);
        if (requestType != 1) {
            return currentType;
        }

        return nextRequestType();
    }

    /**
     * 计算下一次请求使用的请求类型
     *
     * @return 下一次请求使用的请求类型
     */
    public static int nextRequestType() {
        int result = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_TYPE", 0);

        // 下一次请求的类型
        int nextType = result;

        // 时间间隔，转换为毫秒
        int interval = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_INTERVAL", 0) * 60 * 1000;
        if (interval <= 0) {
            return result;
        }

        //当前时间
        long currentTime = System.currentTimeMillis();

        //获取上一次请求的时间
        long lastRequestTime = PrefsStore.getLong(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_PREVIOUS_REQUEST_TIME", currentTime);

        int cursor = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", -1);
        //第一次
        if (cursor == -1) {
            PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", 0);
        }

        //默认的请求次数
        int default_times = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_DEFAULT_TIMES", 0);

        //随机请求的次数
        int random_times = PrefsStore.getInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_RANDOM_TIMES", 0);

        // 超过一个时间间隔，切换请求类型
        if (currentTime - lastRequestTime > interval) {
            // A switch flips 0 to 1 and 1 to 0, and every switch resets the stored cursor to 0 and
            // records now as the last request time.
            nextType = Math.abs(result - 1);
            PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", 0);
            PrefsStore.putLong(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_PREVIOUS_REQUEST_TIME", currentTime);

        } else {
            //默认模式
            if (result == 0) {
                // Type 0 uses the default count as its limit and type 1 the random count; with
                // default_times 3, a stored cursor of 3 in type 0 switches to type 1. This method
                // never increments the cursor.
                if (cursor >= default_times) {
                    nextType = Math.abs(result - 1);
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", 0);
                    PrefsStore.putLong(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_PREVIOUS_REQUEST_TIME", currentTime);
                }

            } else {
                //随机模式
                if (cursor >= random_times) {
                    nextType = Math.abs(result - 1);
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_CURSOR", 0);
                    PrefsStore.putLong(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_PREVIOUS_REQUEST_TIME", currentTime);
                }
            }
        }

        // The result is always stored, so a later getRequestType call with a non-1 type returns
        // it.
        PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_CURRENT_REQUEST_TYPE", nextType);
        return nextType;
    }
}
