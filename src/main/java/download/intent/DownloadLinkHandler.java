/*
 * Turns an incoming download intent into a download task and then opens a page for it.
 * handleIntent clears the shared fields and copies the URI's source parameter and the bundle's
 * ex_* extras into them. It then either downloads straight from those extras (when offline, or for
 * event id 1001) or sends a UrlValidateRequest with this object as its callback. A successful
 * response goes through onResponseSuccess, onResourceLoaded and downloadResource, which build a
 * DownloadTaskInfo from the returned FileInfo; a failed request falls back to the extras. Each
 * download path runs startDownloadTask and then openLandingPage, and trackEvent and
 * trackDownloadEvent send whatever the fields hold at that moment.
 */
package download.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.urlvalidate.UrlValidateRequest;
import app.net.BaseRequest;
import app.stat.report.DownloadStatReporter;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import app.storage.prefs.PrefUtils;
import app.task.TaskListener;
import app.update.DownloadController;
import app.util2.LogUtils;
import app.util2.NetworkUtils;

import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.biz.valildateURL.bean.FileInfo;
import com.mobile.indiapp.biz.valildateURL.bean.URLResourceData;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import trace.TraceLogger;

public class DownloadLinkHandler implements BaseRequest.Callback {

    /**
     * Shared instance: every intent goes through this one object, so a new intent overwrites the
     * fields of the previous one, including fields that a still-pending validation response will
     * read.
     */
    public static DownloadLinkHandler instance;

    /**
     * Per-intent state, whose initial values are the same ones resetFields restores.
     * Bundle.getString gives null for an absent key, so after the readers run any of these may be
     * null, and the TextUtils.isEmpty checks treat that like empty.
     */
    public String exUrl = "";
    public String exPath = "";
    public String exFileName = "";
    public String source = "";
    public String publishId = "0";
    public String iconUrl = "";
    public String versionCode = "0";
    public String versionName = "";
    public String packageName = "";
    public String resType = "0";
    public String eventId = "-1";
    /**
     * Validation response stored by onResourceLoaded; resetFields clears it for each new intent.
     */
    public URLResourceData resource;

    /**
     * Creates the instance on the first call inside a lock on the class and returns the same
     * object afterwards.
     */
    public static DownloadLinkHandler getInstance() {
        if (instance == null) {
            synchronized (DownloadLinkHandler.class) {
                if (instance == null) {
                    instance = new DownloadLinkHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for one intent. The entry stat is sent before the null checks, so it also counts
     * intents that are then dropped. An intent without a data URI or without extras stops here and
     * leaves the previous intent's fields untouched.
     */
    public void handleIntent(Intent intent) {
        // STAT
        trackEntry();
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        // Must run before the two readers so that defaults and the response from a previous intent
        // do not carry over; the readers then overwrite every field they touch, with null for keys
        // the bundle lacks.
        resetFields();
        readSourceAndExtras(data, bundle);
        readPublishInfo(bundle);
        LogUtils.logInfo(("ex_url=" + exUrl) + ", ex_path=" + exPath + ", ex_fname" + exFileName + ", source " + source + " ,versionCode " + versionCode);
        // URL, file name and source are all required; if any is missing, handling ends after the
        // failure stat, before any download or change to the delay-show flag.
        if (TextUtils.isEmpty(exUrl) || TextUtils.isEmpty(exFileName) || TextUtils.isEmpty(source)) {
            // STAT
            trackEvent("174_0_0_0_2", "");
            return;
        }
        // STAT
        trackEvent("174_0_0_0_3", "");
        // Sets the delay-show preference before any download starts; each download path later
        // overwrites it with true or with the response's own flag.
        onDelayShowChanged(true);
        // Offline, the lookup is skipped and the task is built only from the extras.
        if (!NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext())) {
            downloadFromExtras();
            return;
        }
        // 进行资源的请求
        if (TextUtils.isEmpty(eventId)) {
            // An empty or absent event id is handled like "-1": resource info is requested and the
            // download waits for the callback.
            requestResourceInfo();
        } else if ("1001".equals(eventId)) {
            // this app at this version was asked for: nothing to download
            if (TextUtils.equals(packageName, NineAppsApplication.getContext().getPackageName())
                    && TextUtils.equals(versionCode, String.valueOf(40108000))) {
                return;
            }
            // Event id 1001 never sends a request; the download comes from the extras, or from
            // downloadFromResource when resource is set.
            if (resource == null) {
                downloadFromExtras();
            } else {
                downloadFromResource();
            }
        } else if ("-1".equals(eventId)) {
            // Any event id other than empty, "1001" or "-1" ends handling here, with no request
            // and no download.
            requestResourceInfo();
        }
    }

    /**
     * exPath is only logged and sent with stat events; none of the task builders uses it.
     */
    public final void readSourceAndExtras(Uri uri, Bundle bundle) {
        source = uri.getQueryParameter("source");
        exUrl = bundle.getString("ex_url");
        exPath = bundle.getString("ex_path");
        exFileName = bundle.getString("ex_fname");
    }

    /**
     * All values stay strings here; numbers are parsed only when a task is built, and a value that
     * is not all digits becomes 0 there.
     */
    public final void readPublishInfo(Bundle bundle) {
        publishId = bundle.getString("ex_publishid");
        iconUrl = bundle.getString("ex_iconurl");
        versionCode = bundle.getString("ex_versioncode");
        versionName = bundle.getString("ex_versionname");
        packageName = bundle.getString("ex_packagename");
        resType = bundle.getString("ex_restype");
        eventId = bundle.getString("ex_event_id");
    }

    /**
     * Sends the URL and source for validation; the result arrives in onResponseSuccess or
     * onResponseFailure.
     */
    public final void requestResourceInfo() {
        UrlValidateRequest.create(exUrl, source, this).send();
    }

    /**
     * Reports type 1 and forces delay-show to true. It passes no response, so openLandingPage goes
     * straight to openDownloadPage.
     */
    public final void downloadFromExtras() {
        DownloadTaskInfo downloadTaskInfo = buildTaskInfoFromExtras();
        startDownloadTask(downloadTaskInfo, 1);
        TraceLogger.getInstance().log("checkDownloadServiceAndDownload");
        setDelayShow(true);
        openLandingPage(null);
    }

    /**
     * The task is still built only from the extras; the response supplies just the reported type,
     * the delay-show flag and the landing page. resource must be non-null here.
     */
    public final void downloadFromResource() {
        DownloadTaskInfo downloadTaskInfo = buildTaskInfoFromExtras();
        TraceLogger.getInstance().log("createDownloadTaskInfoByFileInfo, downloadTaskInfo=" + downloadTaskInfo);
        startDownloadTask(downloadTaskInfo, resource.getType());
        TraceLogger.getInstance().log("checkDownloadServiceAndDownload");
        setDelayShow(resource.getIsDelayShow());
        openLandingPage(resource);
    }

    /**
     * Example: publishId "123" gives unique id "123", while "0", empty or "12a" give 0, so the
     * unique id falls back to exUrl. The resource type comes from the URL, and type 0 maps to
     * action type 2, any other type to 0.
     */
    public final DownloadTaskInfo buildTaskInfoFromExtras() {
        long publishId = 0;
        if (!TextUtils.isEmpty(this.publishId) && TextUtils.isDigitsOnly(this.publishId)) {
            publishId = Long.valueOf(this.publishId);
        }
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        taskInfo.setUniqueId(resolveId(publishId, exUrl));
        taskInfo.setDownloadUrl(exUrl);
        taskInfo.setIconUrl(iconUrl);
        taskInfo.setShowName(exFileName);
        taskInfo.setResType(StringUtils.getFileType(exUrl));
        int actionType = taskInfo.getResType() == 0 ? 2 : 0;
        taskInfo.setActionType(actionType);
        // Same rule for the version code: "40" becomes 40, and anything empty or not all digits
        // becomes 0.
        int versionCode = 0;
        if (!TextUtils.isEmpty(this.versionCode) && TextUtils.isDigitsOnly(this.versionCode)) {
            versionCode = Integer.valueOf(this.versionCode);
        }
        taskInfo.setVersionCode(versionCode);
        taskInfo.setVersionName(versionName);
        taskInfo.setPackageName(packageName);
        taskInfo.setPublicId(publishId);
        taskInfo.setSourceType(1);
        return taskInfo;
    }

    /**
     * Returns null for a file with no download address, no unique id or no show name (after the
     * exFileName fallback). Otherwise it picks the builder by event id: 1001 merges extras with
     * the file, empty or -1 uses the file alone, and any other id returns a blank
     * DownloadTaskInfo.
     */
    public final DownloadTaskInfo buildTaskInfo(FileInfo file) {
        if (isInvalidFileInfo(file)) {
            return null;
        }

        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        if (!TextUtils.isEmpty(eventId)) {
            if ("1001".equals(eventId)) {
                taskInfo = buildTaskInfoFromResource(file);
            } else if ("-1".equals(eventId)) {
                taskInfo = buildTaskInfoFromFile(file);
            }
        } else {
            taskInfo = buildTaskInfoFromFile(file);
        }
        return taskInfo;
    }

    /**
     * A show name counts as present when either the file's name or exFileName is set.
     */
    public final boolean isInvalidFileInfo(FileInfo file) {
        return file == null
                || TextUtils.isEmpty(file.getDownloadAddress())
                || TextUtils.isEmpty(resolveUniqueId(file))
                || TextUtils.isEmpty(resolveShowName(file));
    }

    /**
     * Each field prefers the intent's extra and falls back to the file's value when the extra is
     * empty; for example, with exUrl empty the file's download address is used.
     */
    public final DownloadTaskInfo buildTaskInfoFromResource(FileInfo file) {
        long publishId = 0;
        if (!TextUtils.isEmpty(this.publishId) && TextUtils.isDigitsOnly(this.publishId)) {
            publishId = Long.valueOf(this.publishId);
        }
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        // A publish id that parses to 0, including one that is not all digits, gives the
        // file-derived id instead.
        taskInfo.setUniqueId(publishId == 0 ? resolveUniqueId(file) : this.publishId);
        taskInfo.setDownloadUrl(TextUtils.isEmpty(exUrl) ? file.getDownloadAddress() : exUrl);
        taskInfo.setIconUrl(!TextUtils.isEmpty(iconUrl) ? iconUrl : file.getIcon());
        taskInfo.setShowName(TextUtils.isEmpty(exFileName) ? resolveShowName(file) : exFileName);
        // The type is derived from the file's address only when resType is empty or null. Any
        // supplied resType, including the default "0", sets -1, which then maps to action type 0.
        taskInfo.setResType(TextUtils.isEmpty(resType) ? StringUtils.getFileType(file.getDownloadAddress()) : -1);
        int actionType = taskInfo.getResType() == 0 ? 2 : 0;
        taskInfo.setActionType(actionType);
        int versionCode = 0;
        if (!TextUtils.isEmpty(this.versionCode) && TextUtils.isDigitsOnly(this.versionCode)) {
            versionCode = Integer.valueOf(this.versionCode);
        }
        taskInfo.setVersionCode(versionCode);
        taskInfo.setVersionName(versionName);
        taskInfo.setPackageName(TextUtils.isEmpty(packageName) ? file.getPackageName() : packageName);
        // Only an empty or absent publish id string takes the file's id; a non-empty string that
        // is not all digits gives 0.
        taskInfo.setPublicId(TextUtils.isEmpty(this.publishId) ? file.getPublishId() : publishId);
        taskInfo.setSourceType(1);
        return taskInfo;
    }

    /**
     * Builds from the file alone, except that exFileName fills in a missing name. Returns null
     * when the address, id or name is missing. The version code is fixed at 0 and no version name
     * is set.
     */
    public final DownloadTaskInfo buildTaskInfoFromFile(FileInfo file) {
        final DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo();
        if (TextUtils.isEmpty(file.getDownloadAddress())) {
            return null;
        }
        String downloadId = resolveUniqueId(file);
        if (TextUtils.isEmpty(downloadId)) {
            return null;
        }
        String showName = file.getName();
        if(TextUtils.isEmpty(showName)) {
            showName = exFileName;
        }
        if (TextUtils.isEmpty(showName)) {
            return null;
        }
        downloadTaskInfo.setUniqueId(downloadId);
        downloadTaskInfo.setDownloadUrl(file.getDownloadAddress());
        downloadTaskInfo.setIconUrl(file.getIcon());
        downloadTaskInfo.setShowName(showName);
        int resType = StringUtils.getFileType(file.getDownloadAddress());
        downloadTaskInfo.setResType(resType);
        int actionType = downloadTaskInfo.getResType() == 0 ? 2 : 0;
        downloadTaskInfo.setActionType(actionType);
        downloadTaskInfo.setVersionCode(0);
        downloadTaskInfo.setPackageName(file.getPackageName());
        downloadTaskInfo.setPublicId(file.getPublishId());
        downloadTaskInfo.setSourceType(1);
        return downloadTaskInfo;
    }

    /**
     * Returns an empty string for a null file, so isInvalidFileInfo treats the id as missing.
     */
    public final String resolveUniqueId(FileInfo file) {
        if (file == null) return "";
        long pid = file.getPublishId();
        String address = file.getDownloadAddress();
        return resolveId(pid, address);
    }

    /**
     * A positive publish id wins: pid 42 gives "42", while 0 or a negative pid gives the address,
     * which may be null.
     */
    public final String resolveId(long pid, String address) {
        return pid > 0 ? String.valueOf(pid) : address;
    }

    /**
     * Expects a non-null file; falls back to exFileName when the file's name is empty.
     */
    public final String resolveShowName(FileInfo file) {
        String name = file.getName();
        if (TextUtils.isEmpty(name)) {
            return exFileName;
        }
        return name;
    }
    // STAT begin

    public final void trackEntry() {
        // Sends only the fixed entry event code, without the field map.
        StatisticsManager.getInstance().sendEvent("10010", "174_0_0_0_1");
    }

    /**
     * Sends every per-intent field under its extra key, plus the given type; fields that were read
     * as null go into the HashMap as null values.
     */
    public final void trackEvent(String action, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ex_url", exUrl);
        params.put("ex_path", exPath);
        params.put("ex_fname", exFileName);
        params.put("ex_source", source);
        params.put("ex_type", type);
        params.put("ex_publishid", publishId);
        params.put("ex_iconurl", iconUrl);
        params.put("ex_versioncode", versionCode);
        params.put("ex_versionname", versionName);
        params.put("ex_packagename", packageName);
        params.put("ex_restype", resType);
        params.put("ex_event_id", eventId);
        StatisticsManager.getInstance().sendEventWithParams("10010", action, null, params);
    }

    /**
     * Same map as trackEvent plus apkType, sent under log type 10003 with the task's package name.
     */
    public final void trackDownloadEvent(String action, String type, String appPackageName, String apkType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ex_url", exUrl);
        params.put("ex_path", exPath);
        params.put("ex_fname", exFileName);
        params.put("ex_source", source);
        params.put("ex_type", type);
        params.put("ex_publishid", publishId);
        params.put("ex_iconurl", iconUrl);
        params.put("ex_versioncode", versionCode);
        params.put("ex_versionname", versionName);
        params.put("ex_packagename", packageName);
        params.put("ex_restype", resType);
        params.put("ex_event_id", eventId);
        params.put("apkType", apkType);
        StatisticsManager.getInstance().sendEventWithParams("10003", action, appPackageName, params);
    }
    // STAT end

    public boolean isDelayShow() {
        // Reads the flag that setDelayShow writes; returns false when it was never written.
        return PrefUtils.getBooleanFromAppPrefs(NineAppsApplication.getContext(), "key_is_delay_show", false);
    }

    public void setDelayShow(boolean isDelay) {
        PrefUtils.putBoolean(NineAppsApplication.getContext(), "key_is_delay_show", isDelay);
    }

    /**
     * An external download link puts the must-have dialog off until the user leaves its screens.
     */
    public void onDelayShowChanged(boolean isDelayShow) {
        setDelayShow(isDelayShow);
    }

    /**
     * Restores the initial field values and drops the previous response; handleIntent calls it
     * only after the intent has passed its null checks.
     */
    public final void resetFields() {
        exUrl = "";
        exPath = "";
        exFileName = "";
        source = "";
        publishId = "0";
        iconUrl = "";
        versionCode = "0";
        versionName = "";
        packageName = "";
        resType = "0";
        eventId = "-1";
        resource = null;
    }

    /**
     * A null response logs and stops without falling back to the extras. Event id 1001 keeps the
     * response but downloads nothing here; an empty, absent or -1 id goes on to downloadResource,
     * and any other id does nothing.
     */
    public final void onResourceLoaded(Object data) {
        resource = (URLResourceData) data;
        if(resource == null) {
            TraceLogger.getInstance().log("urlResourceData is null");
            return;
        }
        if (!TextUtils.isEmpty(eventId)) {
            if ("1001".equals(eventId)) {
                return;
            } else if ("-1".equals(eventId)) {
                downloadResource(resource);
            }
        } else {
            downloadResource(resource);
        }
    }

    /**
     * buildTaskInfo can return null; startDownloadTask then only logs, but the delay-show flag and
     * the landing page are still applied.
     */
    public final void downloadResource(URLResourceData urlResourceData) {
        if(urlResourceData == null) return;
        FileInfo file = urlResourceData.getFileInfo();
        if(file == null) {
            TraceLogger.getInstance().log("urlResourceData fileInfo is null");
            return;
        }
        DownloadTaskInfo downloadTaskInfo = buildTaskInfo(file);
        TraceLogger.getInstance().log("createDownloadTaskInfoByFileInfo, downloadTaskInfo=" + downloadTaskInfo);
        startDownloadTask(downloadTaskInfo, urlResourceData.getType());
        TraceLogger.getInstance().log("checkDownloadServiceAndDownload");
        setDelayShow(urlResourceData.getIsDelayShow());
        // 打开页面
        openLandingPage(urlResourceData);
    }

    /**
     * Stamps the origin codes onto the task before handing it to DownloadController, then sends
     * the download stat with the given type and whether the task is an xapk.
     */
    public final void startDownloadTask(DownloadTaskInfo taskInfo, int type) {
        if(taskInfo == null) {
            TraceLogger.getInstance().log("downloadTaskInfo is null");
            return ;
        }
        TraceLogger.getInstance().log("createDownloadTask begin");
        taskInfo.setFromF("54_0_0_0_5");
        taskInfo.setFromLogtype("10003");
        DownloadController.getInstance().addTask(taskInfo);
        trackDownloadEvent("54_0_0_0_5", String.valueOf(type), taskInfo.getPackageName(), taskInfo.getIsXapk() ? "xapk" : "apk");
        DownloadStatReporter.reportClickDownloadTask(taskInfo);
    }

    /**
     * Falls back to openDownloadPage when there is no response, no landing URI, or the router
     * cannot open the URI; otherwise the URI opens with the source in its extras.
     */
    public final void openLandingPage(URLResourceData urlResourceData) {
        if (urlResourceData == null) {
            openDownloadPage();
            return;
        }
        String landUri = urlResourceData.getLandUri();
        if (TextUtils.isEmpty(landUri)) {
            openDownloadPage();
            return;
        }
        Bundle bundle = createSourceBundle();
        final Context context = NineAppsApplication.getContext();
        if (!UrlRouter.openUrlWithExtras(context, landUri, bundle)) {
            openDownloadPage();
        }
    }

    /**
     * Event id 1001 opens the download manager route with the source, or MainActivity if the
     * router refuses. An empty, absent or -1 id only posts a TaskListener on the default EventBus,
     * and any other id opens nothing.
     */
    public final void openDownloadPage() {
        if (!TextUtils.isEmpty(eventId)) {
            if ("1001".equals(eventId)) {
                Bundle bundle = createSourceBundle();
                String uri = "nineapps://DownloadManager?source=" + source;
                Context context = NineAppsApplication.getContext();
                if (!UrlRouter.openUrlWithExtras(context, uri, bundle)) {
                    MainActivity.start(NineAppsApplication.getContext());
                }
            } else if ("-1".equals(eventId)) {
                postDownloadEvent();
            }
        } else {
            postDownloadEvent();
        }
    }

    /**
     * Extras carrying only the source, under key_source.
     */
    public final Bundle createSourceBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("key_source", source);
        return bundle;
    }

    public final void postDownloadEvent() {
        EventBus.getDefault().post(new TaskListener());
    }

    // HTTP listener
    @Override
    public void onResponseFailure(Exception e, Object o) {
        // Logs whether the network is up together with the error, then downloads from the extras,
        // so a failed lookup still starts a download.
        TraceLogger.getInstance().log("resp fail." + NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext()) + ",error info" + e.getMessage());
        LogUtils.logDebug("resp fail." + NetworkUtils.isNetworkAvailable(NineAppsApplication.getContext()) + ",error info" + e.getMessage());
        downloadFromExtras();
    }

    @Override
    public void onResponseSuccess(Object data, Object request, boolean isFirst) {
        // A null payload logs and stops; unlike a failure, it starts no download.
        if(data == null) {
            TraceLogger.getInstance().log("response is null");
            return;
        }
        // Only validation responses are handled; responses to other requests are ignored.
        if(request instanceof UrlValidateRequest) {
            TraceLogger.getInstance().log("response success");
            trackEvent("174_0_0_0_4", "");
            onResourceLoaded(data);
        }
    }

}
