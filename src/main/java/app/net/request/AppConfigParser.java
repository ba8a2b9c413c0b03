/*
 * Turns the server's JSON configuration text into a Config object and, along the way, writes many
 * settings into preference stores and static holders such as the locker switch, HTTP DNS settings,
 * the expose tracker and the UGC config. parseConfig is the entry point: it parses the text once,
 * checks each known key in a fixed order and hands the same root JsonObject to the helper methods.
 * A key that is absent leaves the earlier stored value as it was. An exception inside parseConfig
 * stops the remaining keys and returns null, but settings already written stay written.
 * getInstance exposes one shared instance.
 */
package app.net.request;

import android.content.Context;
import android.content.Intent;

import app.util2.ShortcutHelper;

import com.gamefun.apk2v.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mobile.indiapp.activity.ScreenFolderActivity;
import com.mobile.indiapp.bean.BrandExpose;
import com.mobile.indiapp.bean.Config;
import com.mobile.indiapp.bean.NewSortConfigBean;
import com.mobile.indiapp.bean.UgcSetupConfigs;
import com.mobile.indiapp.common.NineAppsApplication;

import app.net.CacheRequest;
import app.album.UgcConfig;
import app.core2.AppPrefKeys;
import app.core2.WorkerThread;
import app.locker.screen.LockerSwitch;
import app.stat2.StatisticsManager;
import app.track.ExposeTracker;
import app.util2.ConfigSwitches;
import app.util2.InstallJsonUtils;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import ipc.WorkerPreferences;
import com.mobile.app.dns.HttpDnsConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the gson field and parseJson method inherited from CacheRequest, and sets no options on the
 * Builder it passes to the superclass.
 */
public class AppConfigParser extends CacheRequest {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    public static final AppConfigParser instance = new AppConfigParser();
    
    /**
     * Public, so callers can still create other instances; each one gets a fresh Builder.
     */
    public AppConfigParser() {
        super(new Builder<>());
    }
    
    public static AppConfigParser getInstance() {
        return instance;
    }
    
    /**
     * The TTL is read only inside the URL branch, so a response with httpdns.ttl but no
     * httpdns.url changes nothing. A value of the wrong JSON type throws in getAsString or
     * getAsInt and is caught here, so a bad DNS block never stops parseConfig. If the TTL read
     * fails after the URL was set, the new URL stays in effect.
     */
    public final void parseHttpDnsConfig(JsonObject res) {
        try {
            if (res.has("httpdns.url")) {
                String httpDnsUrl = res.get("httpdns.url").getAsString();
                HttpDnsConfig.getInstance().setUrl(httpDnsUrl);

                if (res.has("httpdns.ttl")) {
                    int ttl = res.get("httpdns.ttl").getAsInt();
                    HttpDnsConfig.getInstance().setTtl(ttl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only helper that checks res for null. Both switches are integers where only 1
     * means on, so 0 or 2 both store false. refreshState runs right after setGlobalSwitch so the
     * locker reacts to the new global value; a response with only user_switch does not trigger it.
     * Gson's type failures are RuntimeExceptions, so the catch keeps a malformed locker block from
     * reaching parseConfig.
     */
    public final void parseLockerConfig(JsonObject res) {
        if (res != null && res.has("locker_config")) {
            try {
                JsonObject lockerConfig = res.getAsJsonObject("locker_config");

                Context context = NineAppsApplication.getContext();
                if(lockerConfig.has("user_switch")) {
                    int userSwitch = lockerConfig.get("user_switch").getAsInt();
                    PrefsStore.putBooleanInAppPrefs(context, "user_switch", userSwitch == 1);
                }
                if(lockerConfig.has("global_switch")) {
                    int globalSwitch = lockerConfig.get("global_switch").getAsInt();
                    LockerSwitch.setGlobalSwitch(context, (globalSwitch == 1));
                    LockerSwitch.refreshState(context);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only some values go onto the returned Config through its setters: category order and default
     * page, the upgrade and share maps, sort configs, the screen folder page, brand expose and the
     * must-have settings. Everything else goes to preferences or singletons. Throwable is caught
     * around the whole body, so a wrong type on any key yields null.
     */
    public Config parseConfig(String json) {
       
        try {
            // If the text is not a JSON object, getAsJsonObject throws here, before any setting is
            // touched, and the method returns null.
            JsonObject res = parseJson(json).getAsJsonObject();
            Config config = new Config();
            // The value is stored under key_search_history_count, not under the JSON key name.
            if (res.has("V4SearchHistorySize")) {
                int counter = res.get("V4SearchHistorySize").getAsInt();
                PrefsStore.putInt(NineAppsApplication.getContext(), "key_search_history_count", counter);
            }
            if(res.has("categoryDetailShowOrder")) {
                JsonArray params = res.getAsJsonArray("categoryDetailShowOrder");
                config.setCategoryShowOrder(InstallJsonUtils.parseParamsMap(params, gson));
            }

            if (res.has("categoryDetailDefaultShowPage")) {
                String page = res.get("categoryDetailDefaultShowPage").getAsString();
                config.setCategoryDetailDefaultShowPage(page);
            }
            
            if(res.has("appUpgrade")) {
                JsonObject upgrade = res.getAsJsonObject("appUpgrade");
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type at
                // run time, so Gson builds a string-to-string map instead of falling back to a raw
                // map.
                Map<String, String> upgradeMap = gson.fromJson(upgrade, new TypeToken<Map<String, String>>(){}.getType());
                config.setUpgrade(upgradeMap);
            }

            if(res.has("share")) {
                JsonObject share = res.getAsJsonObject("share");
                Map<String, String> shareMap = gson.fromJson(share, new TypeToken<Map<String, String>>(){}.getType());
                config.setShare(shareMap);
            }

            if (res.has("wifiUpdateConfig")) {
                JsonObject wifiUpdateConfig = res.getAsJsonObject("wifiUpdateConfig");
                if (wifiUpdateConfig != null) {
                    // Just having the block sets the wifiUpdateConfig flag to true, even when none
                    // of the inner fields is sent; each inner field overwrites its stored value
                    // only when it is present.
                    PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateConfig, true);
                    if (wifiUpdateConfig.has("updateStartTime")) {
                        PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateStartTime, wifiUpdateConfig.get("updateStartTime").getAsInt());
                    }

                    if (wifiUpdateConfig.has("updateEndTime")) {
                        PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateEndTime, wifiUpdateConfig.get("updateEndTime").getAsInt());
                    }

                    if (wifiUpdateConfig.has("limitStorage")) {
                        PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateLimitStorage, wifiUpdateConfig.get("limitStorage").getAsInt());
                    }

                    if (wifiUpdateConfig.has("limitBattery")) {
                        PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateLimitBattery, wifiUpdateConfig.get("limitBattery").getAsInt());
                    }

                    if (wifiUpdateConfig.has("downloadSpeed")) {
                        // downloadSpeed is the only field in this block read as a float; the
                        // others are stored as ints.
                        PrefsStore.putFloat(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateDownloadSpeed, wifiUpdateConfig.get("downloadSpeed").getAsFloat());
                    }

                    if (wifiUpdateConfig.has("isSwitchOpen")) {
                        PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.wifiUpdateSwitchOpen, wifiUpdateConfig.get("isSwitchOpen").getAsInt());
                    }

                }

            }

            if (res.has("apps_default_page")) {
                String centerPage = res.get("apps_default_page").getAsString();
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), "apps_default_page", centerPage);
            }

            if (res.has("games_default_page")) {
                String page = res.get("games_default_page").getAsString();
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), "games_default_page", page);
            }

            if (res.has("desktopFileSourceStart")) {
                int hasLimited = res.get("desktopFileSourceStart").getAsInt();
                // The start index is stored under SCREEN_FOLDER_RECOMMEND_APPS_START_INDEX, so
                // readers look it up by that name and not by desktopFileSourceStart.
                PrefsStore.putInt(NineAppsApplication.getContext(), "SCREEN_FOLDER_RECOMMEND_APPS_START_INDEX", hasLimited);
            }

            if (res.has("max_lock_close_times")) {
                int maxCloseCount = res.get("max_lock_close_times").getAsInt();
                PrefsStore.putInt(NineAppsApplication.getContext(), "max_lock_close_times", maxCloseCount);
            }

            parseReloadConfig(res);

            parseHomeDataPreloadConfig(res);

            // Of the helpers called here, this is the only one that writes into config; the others
            // write preferences or schedule work.
            putNewSortConfigs(config, res);
            parseGpDialogCheckConfig(res);
            parseWebViewConnConfig(res);

            // This call may post a shortcut task that runs three minutes later, even if a later
            // key makes this parse fail and return null.
            createScreenFolderShortcut(res);

            if (res.has("screenFolderRecommendAppsMoreShowPage")) {
                String newPage = res.get("screenFolderRecommendAppsMoreShowPage").getAsString();
                config.setScreenFolderRecommendMoreShowPage(newPage);
            }

            if (res.has("local_msg_show_count")) {
                int maxShowCount = res.get("local_msg_show_count").getAsInt();
                // Stored under local_msg_max_show_count_a_day, not under the JSON key name.
                PrefsStore.putInt(NineAppsApplication.getContext(), "local_msg_max_show_count_a_day",
                        maxShowCount);
            }

            if (res.has("brandExpose")) {
                JsonObject brandExpose = res.getAsJsonObject("brandExpose");
                BrandExpose expose = gson.fromJson(brandExpose, BrandExpose.class);
                config.setBrandExpose(expose);
                // The bean's fields come from Gson's mapping of JSON names. The statistics event
                // is recorded on every parse that contains brandExpose, not only the first.
                StatisticsManager.getInstance().record("10010", "177_2_2_0_0");

            }

            if (res.has("local_msg_fore_process")) {
                String names = res.get("local_msg_fore_process").getAsString();
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), "local_msg_foreground_process",
                        names);
            }

            if (res.has(AppPrefKeys.messageCacheSkipCheckHours)) {
                int skipCheckTime = res.get(AppPrefKeys.messageCacheSkipCheckHours).getAsInt();
                PrefsStore.putInt(NineAppsApplication.getContext(), AppPrefKeys.messageCacheSkipCheckHours,
                        skipCheckTime);
            }

            if (res.has("notification_daily_max_show_count")) {
                int count = res.get("notification_daily_max_show_count").getAsInt();
                // This count and pullMessageServer go to WorkerPreferences rather than PrefsStore,
                // so their readers must look in that store.
                WorkerPreferences.getInstance().putInt("notification_daily_max_show_count", count);
            }

            if (res.has(AppPrefKeys.mustHaveVersion)) {
                // mustHaveVersion and mustHaveDefChecked go onto the returned Config rather than
                // into preferences.
                int mustHaveShowVersion = res.get(AppPrefKeys.mustHaveVersion).getAsInt();
                config.setMustHaveShowVersion(mustHaveShowVersion);
            }

            if (res.has(AppPrefKeys.pullMessageServer)) {
                String push = res.get(AppPrefKeys.pullMessageServer).getAsString();
                WorkerPreferences.getInstance().putString(AppPrefKeys.pullMessageServer,
                        push);
            }
            
            if (res.has(AppPrefKeys.mustHaveDefChecked)) {
                int defChecked = res.get(AppPrefKeys.mustHaveDefChecked).getAsInt();
                config.setMustHaveDefChecked(defChecked);
            }

            if (res.has("https_download_host")) {
                String httpsDownloadHost = res.get("https_download_host").getAsString();
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(),
                        "https_download_host", httpsDownloadHost);
            }

            if (res.has(AppPrefKeys.appDetailColumnOrder)) {
                // The column order object is stored as JSON text. A value that is not an object
                // makes getAsJsonObject throw, which ends the whole parse with null.
                JsonElement detailConfig = res.get(AppPrefKeys.appDetailColumnOrder).getAsJsonObject();
                Context context = NineAppsApplication.getContext();
                PrefsStore.putStringInAppPrefs(context,AppPrefKeys.appDetailColumnOrder,detailConfig.toString());

            }

            if (res.has("navigationPrompt")) {
                JsonElement navigationPrompt = res.get("navigationPrompt").getAsJsonObject();
                Context context = NineAppsApplication.getContext();
                // Like the column order, the prompt object is kept as its JSON text.
                PrefsStore.putStringInAppPrefs(context,"navigationPrompt",navigationPrompt.toString());
            }

            if(res.has("expose_log_shut")) {
                Context context = NineAppsApplication.getContext();
                int exposeShut = res.get("expose_log_shut").getAsInt();
                boolean isShutOff = (exposeShut == 1);
                PrefsStore.putBooleanInAppPrefs(context, "expose_log_shut", isShutOff);
                // 1 turns exposure logging off and any other number turns it on. The tracker is
                // switched at once, in addition to the stored flag.
                ExposeTracker.getInstance().setEnabled(!isShutOff);

            }

            if (res.has("infoShutSwitch")) {
                ConfigSwitches.applyRemoteConfig(res.get("infoShutSwitch").getAsJsonObject());
            }

            if (res.has("ugcSetupConfigs")) {
                JsonObject ugcSetupConfigs = res.get("ugcSetupConfigs").getAsJsonObject();
                // Replaces the static UgcConfig.config with a new object; when the key is absent,
                // the previous object stays.
                UgcConfig.config = gson.fromJson(ugcSetupConfigs,UgcSetupConfigs.class);
            }

            res.has("wa_upload_switch");

            if (res.has("collect_all_state")) {
                // This switch is read as a JSON boolean, unlike the 0/1 integer switches around
                // it. Gson parses a non-boolean primitive by its text, so 1 or "1" stores false,
                // and only true or a case-insensitive "true" string stores true.
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "collect_all_state", res.get("collect_all_state").getAsBoolean());
            }

            if (res.has("free_share_switch")) {
                int isOpen = res.get("free_share_switch").getAsInt();
                boolean show;
                // Only exactly 1 shows the share entry; 0, 2 or -1 all store false.
                if (isOpen==1){
                    show = true;
                }else {
                    show = false;
                }
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "free_share_switch", show);

            }

            if (res.has("home_banner_switch")) {
                int isOpen = res.get("home_banner_switch").getAsInt();
                boolean show;
                if (isOpen==1){
                    show = true;
                }else {
                    show = false;
                }
                // Stored under key_show_banner rather than under the JSON key name.
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "key_show_banner", show);

            }

            // The store's limit mode: the splash waits for its tap sequence, which clears the flag and stamps
            // limit_region_time; a user who passed it is not asked again.
            if (res.has("limit_region") && PrefsStore.getLongFromPrefs(NineAppsApplication.getContext(), "pref_debug", "limit_region_time", 0) == 0) {
                // The value goes into the named pref_debug store, the same store the condition
                // reads limit_region_time from; 1 stores true and any other number stores false.
                PrefsStore.putBooleanInNamedPrefs("pref_debug", "limit_region", res.get("limit_region").getAsInt() == 1);
            }

            // Both this helper and parseLockerConfig catch their own errors, so a malformed DNS or
            // locker block does not stop the welcome page and cleaner settings below.
            parseHttpDnsConfig(res);

            parseLockerConfig(res);

            if (res.has("welcome_page_config")) {
                JsonObject welcomePageConfig = res.getAsJsonObject("welcome_page_config");
                JsonElement title = welcomePageConfig.get("title");
                // A missing title stores an empty string and overwrites any earlier title. A JSON
                // null title is a JsonNull, whose getAsString throws and ends the parse.
                String welcomeTip = title == null ? "" : title.getAsString();
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getContext(), "welcome_page_title", welcomeTip);
            }

            if (res.has("float_cleaner_ad")) {
                boolean floatCleanerAd = (res.get("float_cleaner_ad").getAsInt() == 1);
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "KEY_FLOAT_CLEANER_AD", floatCleanerAd);
            }

            return config;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a Throwable has been caught above.
        return null;
    }

    /**
     * Zero and negative values are skipped, so the stored value stays as it was; for example,
     * interval 0 keeps the last positive interval, and interval 30 replaces it. A homeDataPreload
     * value that is not an object throws, and parseConfig's catch turns that into null.
     */
    public final void parseHomeDataPreloadConfig(JsonObject res) {
        if (res.has("homeDataPreload")) {
            JsonObject config = res.getAsJsonObject("homeDataPreload");
            if (config.has("interval")) {
                int interval = config.get("interval").getAsInt();
                if (interval > 0) {
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HOME_DATA_PRELOAD_INTERVAL", interval);
                }
            }
            if (config.has("page")) {
                int page = config.get("page").getAsInt();
                if (page > 0) {
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HOME_DATA_PRELOAD_PAGE", page);
                }
            }
        }
    }

    /**
     * The same positive-only rule applies to all three reload values: defaultTimes 5 is stored,
     * while defaultTimes 0 or -1 is skipped and the old value stays.
     */
    public final void parseReloadConfig(JsonObject res) {
        if (res.has("reload")) {
            JsonObject config = res.getAsJsonObject("reload");
            if (config.has("defaultTimes")) {
                int defaultTimes = config.get("defaultTimes").getAsInt();
                if (defaultTimes > 0) {
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_DEFAULT_TIMES", defaultTimes);
                }
            }

            if (config.has("randomTimes")) {
                int randomTimes = config.get("randomTimes").getAsInt();
                if (randomTimes > 0) {
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_RANDOM_TIMES", randomTimes);
                }
            }

            if (config.has("interval")) {
                int intervalHour = config.get("interval").getAsInt();
                if (intervalHour > 0) {
                    PrefsStore.putInt(NineAppsApplication.getContext(), "KEY_HIGH_FREQUENCY_INTERVAL", intervalHour);
                }
            }
        }
    }


    /**
     * Nothing is posted and no flag is set when the switch is off, the folder is already marked
     * created, or the network is unavailable, so a later parse can try again. Once
     * screen_folder_is_about_to_creating is true, the method returns early whether or not the
     * posted task ever ran; nothing here resets that key.
     */
    public final void createScreenFolderShortcut(JsonObject res) {
        final boolean folderCreated = PrefsStore.getBooleanFromAppPrefs(NineAppsApplication.getContext(),
                "screen_folder_created", false);

        //后台开关为打开
        if (res.has("desktopswitch") && res.get("desktopswitch").getAsInt() == 1 ) {
            //3分钟后创建快捷方式，只创建一次
            if (!folderCreated && NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext())) {
                // Reads the screen_folder_is_about_to_creating key, which this method writes just
                // before posting the task, so repeated parses within the delay do not post a
                // second task.
                boolean isAboutToCreating = PrefsStore.getBooleanOrFalse(NineAppsApplication.getContext(),
                        "screen_folder_is_about_to_creating");
                if (isAboutToCreating) {
                    return;
                }
                PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(),
                        "screen_folder_is_about_to_creating", true);
                // The delay argument is 3 * 1000 * 60 = 180000 milliseconds.
                WorkerThread.postTaskDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent("com.gamefun.apk2v.activity.SHORTCUT");
                        // setClass makes the intent explicit, so the shortcut opens
                        // ScreenFolderActivity whatever the action string is.
                        intent.setClass(NineAppsApplication.getContext(), ScreenFolderActivity.class);
                        ShortcutHelper.createShortcut(intent, NineAppsApplication.getContext().getString(
                                R.string.screen_folder_name),
                                NineAppsApplication.getContext(), R.drawable.screen_folder_shortcut);

                        StatisticsManager.getInstance().record("10010", "160_1_0_0_1");

                        // The created flag is set only after the shortcut request, and it is what
                        // makes later calls skip through folderCreated.
                        PrefsStore.putBooleanInAppPrefs(NineAppsApplication.getContext(), "screen_folder_created", true);
                    }
                }, 3 * 1000 * 60);

            }
        }
    }

    /**
     * The timeout is stored as sent, with no positive check, so 0 or negative values are saved
     * unchanged.
     */
    public final void parseWebViewConnConfig(JsonObject res) {
        if (res.has("webViewConnConfig")) {
            JsonObject config = res.getAsJsonObject("webViewConnConfig");
            if (config.has("timeout")) {
                int timeout = config.get("timeout").getAsInt();
                PrefsStore.putInt(NineAppsApplication.getContext(), "web_view_connt_check_time_out", timeout);
            }
        }
    }
    /**
     * Merges up to four sort groups into one map and always replaces Config's map with it, even
     * with an empty map when none of the keys is present. Keys cannot collide across groups
     * because parseNewSortConfigs prefixes each key with its group name; for example,
     * todayNewSortTop with an app entry becomes todayNewSortTopapp.
     */
    public final void putNewSortConfigs(Config config, JsonObject res) {
        Map<String, NewSortConfigBean> newSorts = new HashMap<>();
        if(res.has("newSortTop")) {
            Map<String,NewSortConfigBean> map = parseNewSortConfigs("newSortTop",res);
            newSorts.putAll(map);
        }
        if(res.has("todayNewSortTop")) {
            Map<String,NewSortConfigBean> map = parseNewSortConfigs("todayNewSortTop",res);
            newSorts.putAll(map);
        }
        if(res.has("weekNewSortTop")) {
            Map<String,NewSortConfigBean> map = parseNewSortConfigs("weekNewSortTop",res);
            newSorts.putAll(map);
        }
        if(res.has("updateHitsNewSortTop")) {
            Map<String,NewSortConfigBean> map = parseNewSortConfigs("updateHitsNewSortTop",res);
            newSorts.putAll(map);
        }
        config.setNewSortConfigBeanMap(newSorts);
    }

    /**
     * The caller must have checked that res has the type key and that it holds an object. The
     * result has at most two entries, type+"app" and type+"game", each mapped by Gson into a
     * NewSortConfigBean; any other sub-keys are ignored.
     */
    public final Map<String,NewSortConfigBean> parseNewSortConfigs(String type, JsonObject res) {
        JsonObject typeJson = res.getAsJsonObject(type);
        Map<String ,NewSortConfigBean> newSorts = new HashMap<>();
        if(typeJson.has("app")) {
            JsonObject app = typeJson.getAsJsonObject("app");
            NewSortConfigBean newSortConfigBean = gson.fromJson(app, NewSortConfigBean.class);
            newSorts.put(type+"app",newSortConfigBean);
        }
        if(typeJson.has("game")) {
            JsonObject game = typeJson.getAsJsonObject("game");
            NewSortConfigBean newSortConfigBean = gson.fromJson(game, NewSortConfigBean.class);
            newSorts.put(type+"game",newSortConfigBean);
        }
        return newSorts;
    }
    /**
     * The switch is stored as a raw integer rather than a boolean, so its meaning is left to
     * whoever reads gp_dialog_check_switch.
     */
    public final void parseGpDialogCheckConfig(JsonObject res) {
        if (res.has("gpDialogCheckConfig")) {
            JsonObject checkConfig = res.getAsJsonObject("gpDialogCheckConfig");
            if (checkConfig.has("switch")) {
                int switchOpen = checkConfig.get("switch").getAsInt();
                PrefsStore.putInt(NineAppsApplication.getContext(), "gp_dialog_check_switch", switchOpen);
            }
        }
    }
   
}
