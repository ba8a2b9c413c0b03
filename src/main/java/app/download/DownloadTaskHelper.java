/*
 * Builds DownloadTaskInfo records from app details, resource details and story packages, and reads
 * the task maps held by the DownloadManager2 singleton. The builders copy metadata field by field.
 * For app downloads they also append session and task-type query parameters to the url and attach
 * a gzip variant. A built task is handed to enqueueTask, which passes it to the DownloadController
 * unless its local file already exists. Other helpers look up tasks by package name or downloading
 * state, probe for a captive portal, and turn numeric error codes into log labels.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import app.album.local.UserProfileStore;
import app.download.manager.DownloadManager2;
import app.util2.AdIdUtil;
import app.util2.PrefsStore;
import app.util2.FileUtils2;
import app.update.DownloadController;

import com.ixnobex.feature.ad.plugin.AdPluginObject;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.GzipInfo;
import com.mobile.indiapp.bean.ResourceDetail;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.story.bean.StoryPackage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import story.manager.StoryResourceManager;

public class DownloadTaskHelper {
    /**
     * Looks up the platform default verifier on every call instead of storing it, so a default
     * replaced later is still honoured.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Public and not final. buildChromeTask uses it both as the task's unique id and as its
     * download url.
     */
    public static String migrateOnlyUrl = "http://for_migrate_only";
    /**
     * Captures the quoted filename from a header value. For example, attachment; filename="a.apk"
     * yields "a.apk" in group 1.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    // Fills the {placeholder} parts of the url, adding the "name=" prefix where the url lacks it.
    public static String appendTrackingParams(String downloadUrl, String clickId) {
        // A null or empty url is returned unchanged, so every replacement below runs only on a
        // real url.
        if (!TextUtils.isEmpty(downloadUrl)) {
            String value;
            if (downloadUrl.contains("{android_id}")) {
                value = "";
                if (!TextUtils.isEmpty("")) {
                    downloadUrl = downloadUrl.replace("{android_id}", downloadUrl.contains("android_id=") ? value : "android_id=");
                }
            }
            // If the url already has "clickid=" before the placeholder, only the value is
            // substituted; otherwise the whole pair is inserted. For example, "h/x?{clickid}" with
            // clickId "42" becomes "h/x?clickid=42", and "h/x?clickid={clickid}" becomes the same
            // string. With an empty clickId the placeholder stays in the url.
            if (downloadUrl.contains("{clickid}") && !TextUtils.isEmpty(clickId)) {
                downloadUrl = downloadUrl.replace("{clickid}", downloadUrl.contains("clickid=") ? clickId : "clickid=" + clickId);
            }
            if (downloadUrl.contains("{gaid}")) {
                String gaId = AdIdUtil.getGaid();
                // When no advertising id is available, "{gaid}" is left in the url as it is.
                if (!TextUtils.isEmpty(gaId)) {
                    downloadUrl = downloadUrl.replace("{gaid}", downloadUrl.contains("gaid=") ? gaId : "gaid=" + gaId);
                }
            }
            if (downloadUrl.contains("{lang}")) {
                // The bare language code of the default locale, for example "en", with no country
                // part.
                String lang = Locale.getDefault().getLanguage();
                downloadUrl = downloadUrl.replace("{lang}", downloadUrl.contains("lang=") ? lang : "lang=" + lang);
            }
            if (downloadUrl.contains("{ua}")) {
                // Taken as it is from the http.agent system property.
                value = System.getProperty("http.agent");
                downloadUrl = downloadUrl.replace("{ua}", downloadUrl.contains("ua=") ? value : "ua=" + value);
            }
        }
        return downloadUrl;
    }

    public static String resolveDownloadUrl(String downloadAddress) {
        if (TextUtils.isEmpty(downloadAddress)) {
            return "";
        }
        int startIndex = downloadAddress.indexOf("/group");
        if (startIndex == -1) {
            return downloadAddress;
        }
        String httpsUrl = PrefsStore.getStringFromAppPrefs(NineAppsApplication.getContext(), "https_download_host", "https://down2.download.example/");
        return httpsUrl + downloadAddress.substring(startIndex + 1);
    }

    /**
     * The id is publishId and extraFileId joined by "_", for example "123_45". A null app gives
     * "". buildTask uses this id for type-8 data-package tasks, so they do not collide with the
     * app's own task, which is keyed by publishId alone.
     */
    public static String getTaskId(AppDetails appDetails) {
        if (appDetails == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(appDetails.getPublishId()).append("_").append(appDetails.getExtraFileId());
        return sb.toString();
    }

    /**
     * Returns null for a null res, and for any type other than 8 whose res is neither AppDetails
     * nor StoryPackage. With type 8, res is cast to AppDetails without a check, so a caller must
     * pass an AppDetails.
     */
    public static DownloadTaskInfo buildTask(int type, Object res, int mode) {
        if (res == null) {
            return null;
        }
        DownloadTaskInfo task = new DownloadTaskInfo();
        AppDetails app;
        // Type 8 downloads the app's extra file rather than the app itself, with its own id and a
        // "Data Package_" name prefix.
        if (type == 8) {
            app = (AppDetails) res;
            task.setUniqueId(getTaskId(app));
            task.setDownloadUrl(app.getExtraFile());
            task.setIconUrl(app.getIcon());
            task.setShowName("Data Package_" + app.getTitle());
            task.setResType(type);
            task.setActionType(mode);
            // An empty version code becomes 0. A non-numeric one throws NumberFormatException,
            // which this method does not catch.
            task.setVersionCode(Integer.parseInt(TextUtils.isEmpty(app.getVersionCode()) ? "0" : app.getVersionCode()));
            task.setVersionName(app.getVersionName());
            task.setPackageName(app.getPackageName());
            task.setAppType(app.getType());
        } else if (res instanceof AppDetails) {
            app = (AppDetails) res;
            task.setUniqueId(app.getPublishId());
            task.setAppUpgradeTask(app.isAppUpdate());
            AdPluginObject adPluginInfo = app.getAdPluginInfo();
            task.setAd(adPluginInfo != null);
            // The profile is read once here and reused for the gzip url below, so both urls carry
            // the same sessionId.
            UserProfile userProfile = UserProfileStore.getInstance().getProfile(NineAppsApplication.getContext());
            String oldUrl = app.getDownloadAddress() == null ? "" : app.getDownloadAddress();
            String taskType = app.isAppUpdate() ? "update" : "download";
            // Parameters are appended to any existing query. For example, "h/a.apk?x=1" with a
            // profile and an update becomes "h/a.apk?x=1&sessionId=S&taskType=update". A null
            // address is parsed as "", so the url then holds only the added parameters.
            Uri.Builder builder = Uri.parse(oldUrl).buildUpon();
            if (userProfile != null) {
                builder.appendQueryParameter("sessionId", userProfile.getSessionId());
                builder.appendQueryParameter("taskType", taskType);
            } else {
                builder.appendQueryParameter("taskType", taskType);
            }
            // Ad-plugin tasks keep the raw address with no sessionId or taskType, although the
            // builder above has already added them.
            if (app.getAdPluginInfo() == null) {
                task.setDownloadUrl(builder.toString());
            } else {
                task.setDownloadUrl(app.getDownloadAddress());
            }
            task.setIconUrl(app.getIcon());
            task.setShowName(app.getTitle());
            task.setResType(type);
            task.setActionType(mode);
            task.setVersionCode(Integer.parseInt(TextUtils.isEmpty(app.getVersionCode()) ? "0" : app.getVersionCode()));
            task.setVersionName(app.getVersionName());
            task.setPackageName(app.getPackageName());
            // A publishId that is not a number leaves publicId at the task's default, and the task
            // is still built.
            try {
                task.setPublicId(Long.parseLong(app.getPublishId()));
            } catch (Exception e) {
            }
            task.setFreeDownload(app.isFreeTraffic());
            // Pack type 2 marks the task as business.
            task.setBussiness(app.getPackType() == 2);
            task.setAppType(app.getType());
            task.setPreDownloadSize(app.getFileSize());
            task.setServerFileMd5(app.getFileMd5());
            task.setTrackAppId(app.trackId);
            task.setIsXapk(app.isXapk());
            // Ad-plugin tasks are tagged with source type 1, while adPluginInfo presence also sets
            // the ad flag above.
            if (app.getAdPluginInfo() != null) {
                task.setSourceType(1);
            }
            // Only type 0 gets a gzip alternative url, md5 and size, taken from the app's GzipInfo
            // when it has one.
            if (type == 0) {
                GzipInfo gzipInfo = app.getGzInfo();
                if (gzipInfo != null) {
                    oldUrl = gzipInfo.getDownloadAddress() == null ? "" : gzipInfo.getDownloadAddress();
                    if (app.isAppUpdate()) {
                        taskType = "update";
                    } else {
                        taskType = "download";
                    }
                    builder = Uri.parse(oldUrl).buildUpon();
                    // Unlike the main url, the gzip url of an ad-plugin task with no profile gets
                    // no taskType. With a profile, both parameters are added whether or not there
                    // is an ad plugin.
                    if (userProfile != null) {
                        builder.appendQueryParameter("sessionId", userProfile.getSessionId());
                        builder.appendQueryParameter("taskType", taskType);
                    } else if (app.getAdPluginInfo() == null) {
                        builder.appendQueryParameter("taskType", taskType);
                    }
                    task.setGzipDownloadUrl(builder.toString());
                    task.setGzipMd5(gzipInfo.getFileMd5());
                    task.setGzipSize(gzipInfo.getFileSize());
                }
            }
        } else if (res instanceof StoryPackage) {
            // the story resource package, saved under the archive name the story manager reads
            StoryPackage pack = (StoryPackage) res;
            task.setUniqueId(pack.id);
            task.setDownloadUrl(pack.downloadUrl);
            task.setShowName(StoryResourceManager.archiveName);
            task.setResType(type);
            task.setActionType(mode);
            task.setVersionCode(pack.skinVersionCode);
            // fetched without the user asking, so it stays out of the download notification and lists
            task.setSilenceDownload(true);
        } else {
            // Any type other than 8 with another object returns null.
            return null;
        }
        return task;
    }

    /**
     * Returns null for a null resource. Resource type 0 gets action type 2 and every other type
     * gets 0. Version code and publishId are parsed as in buildTask, so an empty version is 0, a
     * non-numeric version throws, and an unparsable publishId is skipped.
     */
    public static DownloadTaskInfo buildTaskFromResource(ResourceDetail resource) {
        if (resource == null) {
            return null;
        }
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId(resource.getUniqueId());
        task.setDownloadUrl(resource.getDownloadAddress());
        task.setIconUrl(resource.getIcon());
        task.setShowName(resource.getFileName());
        task.setResType(resource.getResType());
        task.setActionType(task.getResType() == 0 ? 2 : 0);
        task.setVersionCode(Integer.parseInt(TextUtils.isEmpty(resource.getVersionCode()) ? "0" : resource.getVersionCode()));
        task.setPackageName(resource.getPackageName());
        try {
            task.setPublicId(Long.parseLong(resource.getPublishId()));
        } catch (Exception e) {
        }
        return task;
    }

    /**
     * Has no null check, so app must be non-null. The task is an incremental download (res type 1)
     * when an increment address is present, and a full one (0) otherwise. It is marked silent,
     * wifi-only and automatic. The download url is the plain address, without the session
     * parameters buildTask adds.
     */
    public static DownloadTaskInfo buildTaskFromAppDetails(AppDetails app) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId(app.getPublishId());
        task.setDownloadUrl(app.getDownloadAddress());
        task.setIconUrl(app.getIcon());
        task.setShowName(app.getTitle());
        if (TextUtils.isEmpty(app.getIncrementAddress())) {
            task.setResType(0);
        } else {
            task.setResType(1);
        }
        task.setActionType(0);
        task.setVersionCode(Integer.parseInt(TextUtils.isEmpty(app.getVersionCode()) ? "0" : app.getVersionCode()));
        task.setVersionName(app.getVersionName());
        task.setPackageName(app.getPackageName());
        try {
            task.setPublicId(Long.parseLong(app.getPublishId()));
        } catch (Exception e) {
        }
        task.setFreeDownload(app.isFreeTraffic());
        boolean isBusiness = app.getPackType() == 2;
        task.setBussiness(isBusiness);
        task.setAppType(app.getType());
        task.setSilenceDownload(true);
        task.setWifiOnly(true);
        task.setAutoDownload(true);
        task.setPreDownloadSize(app.getFileSize());
        task.setServerFileMd5(app.getFileMd5());
        // As in buildTask, the gzip fields are filled only for a full download, never for an
        // incremental one.
        if (task.getResType() == 0) {
            GzipInfo gzipInfo = app.getGzInfo();
            if (gzipInfo != null) {
                task.setGzipDownloadUrl(gzipInfo.getDownloadAddress());
                task.setGzipMd5(gzipInfo.getFileMd5());
                task.setGzipSize(gzipInfo.getFileSize());
            }
        }
        return task;
    }

    /**
     * The package name, not the placeholder url, is what identifies the app this task stands for.
     * It uses res type 0 and action type 0.
     */
    public static DownloadTaskInfo buildChromeTask() {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.setUniqueId(migrateOnlyUrl);
        task.setDownloadUrl(migrateOnlyUrl);
        task.setResType(0);
        task.setShowName("Chrome Browser - Google");
        task.setPackageName("com.android.chrome");
        task.setActionType(0);
        return task;
    }

    /**
     * Scans every task in the manager's map, including silent ones, and returns the first whose
     * package name matches. ConcurrentHashMap has no defined iteration order, so when several
     * tasks share a package, any of them may be returned.
     */
    public static DownloadTaskInfo findTaskByPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        ConcurrentHashMap<String, DownloadTaskInfo> recyclerBinTaskList = DownloadManager2.getInstance().getDownloadTasks();
        if (recyclerBinTaskList == null || recyclerBinTaskList.isEmpty()) {
            return null;
        }
        for (String key : ((AbstractMap<String, DownloadTaskInfo>) recyclerBinTaskList).keySet()) {
            DownloadTaskInfo task = recyclerBinTaskList.get(key);
            if (task != null && pkgName.equals(task.getPackageName())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns false without queueing when a file already exists at the task's local path.
     * Otherwise it queues the task and returns true.
     */
    public static boolean enqueueTask(DownloadTaskInfo task) {
        if (FileUtils2.fileExists(task.getLocalPath())) {
            return false;
        }
        DownloadController.getInstance().addTask(task);
        return true;
    }

    /**
     * Counts only tasks in the manager's non-silent map. App tasks (res type 0 or 1) count in any
     * state; other types count only while downloading. For example, a paused app, a finished
     * incremental update and a downloading non-app resource give 3.
     */
    public static int countDownloading() {
        int count = 0;
        androidx.collection.ArrayMap<String, DownloadTaskInfo> list = DownloadManager2.getInstance().getNonSilentTasks();
        if (list == null || list.isEmpty()) {
            return 0;
        }
        for (DownloadTaskInfo task : list.values()) {
            if (task.getResType() == 0 || task.getResType() == 1) {
                count++;
            } else if (task.isDownloading()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The reverse of buildTaskFromAppDetails for display. It copies only ids, url, icon, title,
     * version and package. The size is turned into a readable string by the platform Formatter
     * using the application context.
     */
    public static AppDetails toAppDetails(DownloadTaskInfo taskInfo) {
        AppDetails appDetails = new AppDetails();
        appDetails.setPublishId(taskInfo.getPublicId());
        appDetails.setDownloadAddress(taskInfo.getDownloadUrl());
        appDetails.setIcon(taskInfo.getIconUrl());
        appDetails.setTitle(taskInfo.getShowName());
        appDetails.setVersionCode(taskInfo.getVersionCode() + "");
        appDetails.setVersionName(taskInfo.getVersionName());
        appDetails.setPackageName(taskInfo.getPackageName());
        appDetails.setSize(Formatter.formatFileSize(NineAppsApplication.getContext(), taskInfo.getFileSize()));
        return appDetails;
    }

    // Any answer other than 204 means the request was intercepted on the way.
    public static boolean isCaptivePortal() {
        // The call blocks for up to 10 seconds to connect and 10 more to read, so it must run off
        // the main thread. On Android a main-thread call raises a runtime exception, which the
        // Throwable branch rethrows.
        HttpURLConnection urlConnection = null;
        boolean result = false;
        try {
            String host = PrefsStore.getStringFromAppPrefs(NineAppsApplication.getContext(), "captive_portal_host", "http://clients3.google.com");
            urlConnection = (HttpURLConnection) new URL(host + "/generate_204").openConnection();
            // Redirects are not followed, so a portal answering with a redirect gives that status
            // code instead of the redirect target's 204.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);
            // getInputStream sends the request and raises IOException on connection failure, as
            // well as on some error statuses, before the code is read.
            urlConnection.getInputStream();
            result = urlConnection.getResponseCode() != 204;
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Errors other than IOException are rethrown after the connection is released.
            throw e;
        }
        return result;
    }

    /**
     * Maps codes 0 to 37 to labels in the form "ERR_NO_SPACE, errorCode:4". Code 13 and any code
     * outside that range return null, so callers must handle a null label. The context argument is
     * not read.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 0:
                return "ERR_NONE, errorCode:" + errorCode;
            case 1:
                return "ERR_NO_NETWORK, errorCode:" + errorCode;
            case 2:
                return "ERR_2G3G_NETWORK, errorCode:" + errorCode;
            case 3:
                return "ERR_NO_SDCARD, errorCode:" + errorCode;
            case 4:
                return "ERR_NO_SPACE, errorCode:" + errorCode;
            case 5:
                return "ERR_FILE_ACCESS, errorCode:" + errorCode;
            case 6:
                return "ERR_FILE_LOST, errorCode:" + errorCode;
            case 7:
                return "ERR_DB_ERR, errorCode:" + errorCode;
            case 8:
                return "ERR_FILE_ERR, errorCode:" + errorCode;
            case 9:
                return "ERR_FILE_CREATE, errorCode:" + errorCode;
            case 10:
                return "ERR_INVALID_URL, errorCode:" + errorCode;
            case 11:
                return "ERR_URL_EXPIRED, errorCode:" + errorCode;
            case 12:
                return "ERR_RANGE_NOT_SATISFIABLE, errorCode:" + errorCode;
            case 13:
                return null;
            case 14:
                return "ERR_MERGE_FAILE, errorCode:" + errorCode;
            case 15:
                return "ERR_RESOURCE_GONE, errorCode:" + errorCode;
            case 16:
                return "ERR_FILESIZE_INVALID, errorCode:" + errorCode;
            case 17:
                return "ERR_CONNECTION_RESET, errorCode:" + errorCode;
            case 18:
                return "ERR_CONNECTION_ERROR, errorCode:" + errorCode;
            case 19:
                return "ERR_SEGTHREAD_RESPONSE_ERROR, errorCode:" + errorCode;
            case 20:
                return "ERR_FILE_MD5_ERROR, errorCode:" + errorCode;
            case 21:
                return "ERR_HTTP_HIJACK, errorCode:" + errorCode;
            case 22:
                return "ERR_HTTPS_HIJACK, errorCode:" + errorCode;
            case 23:
                return "ERR_PARSE_APK_ERROR, errorCode:" + errorCode;
            case 24:
                return "ERR_RETRY_OVER_ERROR, errorCode:" + errorCode;
            case 25:
                return "ERR_HOST_PASE_ERROR, errorCode:" + errorCode;
            case 26:
                return "ERR_UNEXPECTED_END_STREAM, errorCode:" + errorCode;
            case 27:
                return "ERR_HTTP_MOVED_TEMP, errorCode:" + errorCode;
            case 28:
                return "ERR_CONNECTION_REFUSED, errorCode:" + errorCode;
            case 29:
                return "ERR_CONNECTION_ROUTE, errorCode:" + errorCode;
            case 30:
                return "ERR_SOCKET_TIMEOUT, errorCode:" + errorCode;
            case 31:
                return "ERR_PERMISSION_DENIED, errorCode:" + errorCode;
            case 32:
                return "ERR_SOCKET_CLOSE_ERROR, errorCode:" + errorCode;
            case 33:
                return "ERR_WIFI_PORTAL, errorCode:" + errorCode;
            case 34:
                return "ERR_TOO_MANY_REDIRECTS, errorCode:" + errorCode;
            case 35:
                return "ERR_SERVER_ERROR, errorCode:" + errorCode;
            case 36:
                return "ERR_CLIENT_ERROR, errorCode:" + errorCode;
            case 37:
                return "ERR_OTHER_ERROR, errorCode:" + errorCode;
            default:
                return null;
        }
    }

    /**
     * Uses the non-silent map only as a presence check, then iterates the full task map. It
     * returns true at the first task that is downloading and not marked silent, and false when the
     * non-silent map is null or no task qualifies.
     */
    public static boolean hasActiveTask() {
        if (DownloadManager2.getInstance().getNonSilentTasks() != null) {
            for (DownloadTaskInfo task : DownloadManager2.getInstance().getDownloadTasks().values()) {
                if (task.isDownloading() && !task.isSilenceDownload()) {
                    return true;
                }
            }
        }
        return false;
    }
}
