/*
 * Reports install outcomes as statistics events for three cases: installs of downloaded tasks
 * (fields read from a DownloadTaskInfo), local installs (a package name plus from=local), and the
 * app's own install. Every reporting method commits one EventBuilder. A successful task install
 * and any stage named app_install_start also send an ActionLogRequest carrying the same fields
 * plus an action key, after the commit. Most methods turn a null alert flag into an empty string.
 * The failure methods clear the task's alert type as a side effect, so callers see it empty
 * afterwards.
 */
package app.stat.report;

import android.text.TextUtils;

import app.net.request.ActionLogRequest;
import app.util2.StorageUtils;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.Map;

public class InstallStatReporter {

    /**
     * Sends an event named by the caller with only the task's package name, f, uniqueId and
     * apkType; no network request is made.
     */
    public static void reportTaskEvent(String event, DownloadTaskInfo downloadTaskInfo) {
        EventBuilder builder = EventFactory.create(event);
        builder.put("packageName", downloadTaskInfo.getPackageName());
        builder.put("f", downloadTaskInfo.getFromF());
        builder.put("uniqueId", downloadTaskInfo.getUniqueId());
        builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
        builder.commit();
    }

    /**
     * autoFlag is sent under the key location as its decimal string, and the same seven fields go
     * to both the event and the request.
     */
    public static void reportInstallSuccess(DownloadTaskInfo downloadTaskInfo, int autoFlag, String flag) {
        EventBuilder builder = EventFactory.create("app_install_suc");
        builder.put("packageName", downloadTaskInfo.getPackageName());
        builder.put("uniqueId", downloadTaskInfo.getUniqueId());
        builder.put("f", downloadTaskInfo.getFromF());
        builder.put("location", String.valueOf(autoFlag));
        builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
        builder.put("alertType", flag == null ? "":flag);
        builder.commit();

        Map<String, String> params = new HashMap<>();
        params.put("action", "app_install_suc");
        params.put("packageName", downloadTaskInfo.getPackageName());
        params.put("uniqueId", downloadTaskInfo.getUniqueId());
        params.put("f", downloadTaskInfo.getFromF());
        params.put("location", String.valueOf(autoFlag));
        params.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
        params.put("alertType", flag == null ? "":flag);
        ActionLogRequest.create(params).sendRequest();
    }

    public static void reportLocalInstallSuccess(String packageName, boolean isXapk, String flag) {
        // A local install has no task, so uniqueId and f are absent and from=local marks the
        // source instead.
        EventBuilder builder = EventFactory.create("app_install_suc");
        builder.put("packageName", packageName);
        builder.put("apkType", isXapk?"xapk":"apk");
        builder.put("from", "local");
        builder.put("alertType", flag);
        builder.commit();
    }

    public static void reportSelfInstallSuccess() {
        EventBuilder builder = EventFactory.create("app_install_suc");
        // Uses the running app's own package name and a fixed f value; no uniqueId and no network
        // request.
        builder.put("packageName", NineAppsApplication.getContext().getPackageName());
        builder.put("f", "1010_0_0_0_0");
        builder.put("apkType", "apk");
        builder.commit();
    }

    public static void reportInstallStage(String event, DownloadTaskInfo downloadTaskInfo, String flag) {
        // The event is committed for every stage name, and only app_install_start also produces a
        // request.
        EventBuilder builder = EventFactory.create(event);
        builder.put("packageName", downloadTaskInfo.getPackageName());
        builder.put("uniqueId", downloadTaskInfo.getUniqueId());
        builder.put("f", downloadTaskInfo.getFromF());
        builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
        builder.put("alertType", flag ==null?"":flag);
        builder.commit();

        if (TextUtils.equals(event, "app_install_start")) {
            Map<String, String> params = new HashMap<>();
            params.put("action", event);
            params.put("packageName", downloadTaskInfo.getPackageName());
            params.put("uniqueId", downloadTaskInfo.getUniqueId());
            params.put("f", downloadTaskInfo.getFromF());
            params.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
            params.put("alertType", flag ==null?"":flag);
            ActionLogRequest.create(params).sendRequest();
        }
    }

    public static void reportLocalInstallStage(String event, String packageName, boolean isXapk, String flag) {
        // Mirrors reportInstallStage for local installs, with from=local in place of the task
        // fields.
        EventBuilder builder = EventFactory.create(event);
        builder.put("packageName", packageName);
        builder.put("from", "local");
        builder.put("apkType", isXapk?"xapk":"apk");
        builder.put("alertType", flag ==null?"":flag);
        builder.commit();

        if (TextUtils.equals(event, "app_install_start")) {
            Map<String, String> params = new HashMap<>();
            params.put("action", event);
            params.put("packageName", packageName);
            params.put("from", "local");
            params.put("apkType", isXapk?"xapk":"apk");
            params.put("alertType", flag ==null?"":flag);
            ActionLogRequest.create(params).sendRequest();
        }
    }

    public static void reportInstallFailure(DownloadTaskInfo downloadTaskInfo, int errorCode, String pathUri, boolean isExisted, String flag) {
        // Clears the task's alert type and delegates with isSplitInstall set to false.
        downloadTaskInfo.setAlertType("");
        reportInstallFailureDetail(downloadTaskInfo, errorCode, pathUri, isExisted, false, flag);
    }

    public static void reportInstallFailureDetail(DownloadTaskInfo downloadTaskInfo, int errorCode, String pathUri, boolean isExisted, boolean isSplitInstall, String flag) {
        // Mutates the caller's task; the event itself still carries the flag argument as
        // alertType.
        downloadTaskInfo.setAlertType("");
        EventBuilder builder = EventFactory.create("app_install_fail");
        builder.put("failCode", String.valueOf(errorCode));
        builder.put("pathUri", pathUri);
        builder.put("isExist", String.valueOf(isExisted));
        builder.put("apkMd5", downloadTaskInfo.getFileMd5());
        builder.put("apkRemoteMd5", downloadTaskInfo.getServerFileMd5());
        // Memory and storage figures are snapshots taken when the failure is reported.
        builder.put("memSize", String.valueOf(StorageUtils.getAvailableMemory(NineAppsApplication.getContext())));
        builder.put("phoneStorage", String.valueOf(StorageUtils.getDataAvailableBytes()));
        builder.put("sdcardStorage", String.valueOf(StorageUtils.getExternalAvailableBytes()));
        builder.put("versionName", downloadTaskInfo.getVersionName());
        builder.put("packageName", downloadTaskInfo.getPackageName());
        builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
        builder.put("publicId", String.valueOf(downloadTaskInfo.getPublicId()));
        builder.put("uniqueId", String.valueOf(downloadTaskInfo.getUniqueId()));
        builder.put("f", String.valueOf(downloadTaskInfo.getFromF()));
        builder.put("logtype", downloadTaskInfo.getFromLogtype());
        builder.put("resType", String.valueOf(downloadTaskInfo.getResType()));
        builder.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
        builder.put("minSdk", String.valueOf(downloadTaskInfo.getMinSdkVersion()));
        builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
        builder.put("gizpUrl", downloadTaskInfo.getGzipDownloadUrl());
        builder.put("gizpMd5", downloadTaskInfo.getGzipMd5());
        builder.put("alertType", flag == null ? "" : flag);
        builder.put("gizpSize", String.valueOf(downloadTaskInfo.getGzipSize()));
        builder.put("finalDownloadUrl", downloadTaskInfo.getFinalDownloadUrl() != null ? downloadTaskInfo.getFinalDownloadUrl() : "");
        builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
        builder.commit();
    }

    public static void reportLocalInstallFailure(String packageName, int errorCode, boolean isXapk, String flag) {
        // Local failure events carry only the code, package, format, flag and from=local, with
        // none of the download details.
        EventBuilder builder = EventFactory.create("app_install_fail");
        builder.put("failCode", String.valueOf(errorCode));
        builder.put("packageName", packageName);
        builder.put("apkType", isXapk?"xapk":"apk");
        builder.put("alertType", flag ==null?"":flag);
        builder.put("from", "local");
        builder.commit();
    }

    // Intentionally a no-op.
    public static void reportInstallEvent(String event) {}

    /** The name the package receiver uses for reportInstallEvent. */
    public static void reportNothing(String event) {
        // Forwards to reportInstallEvent, so nothing is reported.
        reportInstallEvent(event);
    }
}
