/*
 * Gathers shared string constants, mostly names under which other code saves settings, plus the
 * plain value "1" in valueOne. The fields are public, static and not final, so any reassignment is
 * seen by every reader. Renaming a field changes nothing stored, but editing one of the strings
 * makes readers look under a different name than before.
 */
package app.core2;

public class AppPrefKeys {

    /**
     * The strings mix lower snake case, camel case and upper snake case; each must stay exactly as
     * written rather than be normalised to one style.
     */
    public static String keyNoDownloadTask = "key_no_download_task";
    public static String keyNoNetwork = "key_no_network";
    public static String keyNoData = "key_no_data";
    public static String keyBrandExposeAutoShowTime = "key_brand_expose_auto_show_time";
    public static String keyShowWelcome = "key_show_welcome";
    /**
     * These four use upper-case field names but lower snake case strings, so a field's spelling
     * says nothing about its stored text.
     */
    public static String KEY_SPLASH_SHOW_COUNT = "key_splash_show_count";
    public static String KEY_NOTIFY_SHOW_COUNT = "key_notify_show_count";
    public static String KEY_CALL_INCOMING_COUNT = "key_call_incoming_count";
    public static String KEY_DAILY_MESSAGES_SHOW_COUNT = "key_daily_messages_show_count";
    public static String messageCacheSkipCheckHours = "message_cache_skip_check_hours";
    public static String notifyUpdateAllShowTime = "notify_update_all_show_time";
    public static String pullMessageServer = "pull_message_server";
    public static String appDetailColumnOrder = "appDetailColumnOrder";
    public static String installWhiteList = "install_white_list";
    public static String mustHaveVersion = "mustHaveVersion";
    public static String mustHaveDefChecked = "mustHaveDefChecked";
    /**
     * valueOne holds a value rather than a name like its neighbours.
     */
    public static String valueOne = "1";
    public static String wifiUpdateConfig = "WIFI_UPDATE_CONFIG";
    public static String wifiUpdateStartTime = "WIFI_UPDATE_START_TIME";
    public static String wifiUpdateEndTime = "WIFI_UPDATE_END_TIME";
    public static String wifiUpdateLimitStorage = "WIFI_UPDATE_LIMIT_STORAGE";
    public static String wifiUpdateLimitBattery = "WIFI_UPDATE_LIMIT_BATTERY";
    public static String wifiUpdateDownloadSpeed = "WIFI_UPDATE_DOWNLOAD_SPEED";
    public static String wifiUpdateSwitchOpen = "WIFI_UPDATE_SWITCH_OPEN";
    public static String loggerSwitch = "logger_switch";
    public static String loggerSwitchTime = "logger_switch_time";
    public static String webCallback = "WEB_CALLBACK";

    public static String photoWidth = "PHOTO_WIDTH";
    public static String photoHeight = "PHOTO_HEIGHT";
    public static String photoScale = "PHOTO_SCALE";
    public static String photoPickType = "PHOTO_PICK_TYPE";

    public static String keyFlagIsUpdate = "KEY_FLAG_IS_UPDATE";
    public static String keyVersionCode = "KEY_VERSION_CODE";

    public static String shareAsyncImagePath = "SHARE_ASYNC_IMAGE_PATH";
    public static String shareAsyncImageUrl = "SHARE_ASYNC_IMAGE_URL";

    public static String timingDialogDailyShowCheckBox = "TIMING_DIALOG_DAILY_SHOW_CHECK_BOX";
    public static String timingDialogEveryDayFlag = "TIMING_DIALOG_EVERY_DAY_FLAG";

    public static String hadShowMustHaveDialog = "HAD_SHOW_MUST_HAVE_DIALOG";

    public static String twitterShareString = "TWITTER_SHARE_STRING";



    public static String skinTag = "SKIN_TAG";
    public static String storyTag = "STORY_TAG";
    // 上一次故事资源文件的md5
    public static String previousStoryResourceMd5 = "PREVIOUS_STORY_RESOURCE_MD5";
}
