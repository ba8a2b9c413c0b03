/*
 * Turns download moments (click, start, completion, deletion, failure, exhausted retries, file
 * errors, incremental patch merge and gzip unpacking) into named statistics events. Each event is
 * built with EventFactory.create, filled with string key/value pairs and sent with commit. Only
 * click_download, download_start and download_complete are also sent a second time, as an
 * ActionLogRequest whose parameter map repeats the same fields plus an action key. Most values are
 * read from a DownloadTaskInfo, with numbers and booleans converted by String.valueOf and several
 * nullable strings replaced by an empty string. The class holds no fields, so its methods need no
 * call order; several of the later entry points only forward to others or do nothing.
 */
package app.stat.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.net.request.ActionLogRequest;
import app.storage.prefs.PackageUtils;
import app.update.PackageManagerHelper;
import app.util2.FileUtils2;
import app.util2.GzipUtil;
import app.util2.PrefsStore;
import app.util2.StorageUtils;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

import com.lib.common.tool.PPIncrementalUpdate;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadStatReporter {
  /**
   * Reports a click using the logtype and f already stored on the task, whereas
   * reportClickDownloadWithTask takes both from its caller. apkType is "xapk" when the task is an
   * XAPK and "apk" otherwise.
   */
  public static void reportClickDownloadTask(DownloadTaskInfo downloadTaskInfo) {
    reportClickDownload(downloadTaskInfo.getFromLogtype(), downloadTaskInfo.getFromF(),
        downloadTaskInfo.getUniqueId(), downloadTaskInfo.getPackageName(),
        downloadTaskInfo.getResType(), downloadTaskInfo.getIsXapk()?"xapk":"apk");
  }

  public static void reportFileCreateFailure(String exception, String exceptionMessage,
                                             DownloadTaskInfo downloadTaskInfo) {
    // Only the exception details and the temporary file path are recorded; no task identity such
    // as uniqueId or packageName goes into this event.
    EventBuilder builder = EventFactory.create("dowload_fileCreate");
    builder.put("exception", exception);
    builder.put("exceptionMsg", exceptionMessage);
    builder.put("tmpPath", downloadTaskInfo.getTmpPath());
    builder.commit();
  }

  public static void reportRetryOver(String exception, String exceptionMessage,
      DownloadTaskInfo downloadTaskInfo){
    // Records a wide snapshot of the task once its retries are used up: sizes, direct and gzip
    // URLs, resume support, silent mode, origin fields and the task time.
    EventBuilder builder = EventFactory.create("download_retryOver");
    builder.put("exception", exception);
    builder.put("exceptionMsg", exceptionMessage);
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    builder.put("resType", String.valueOf(downloadTaskInfo.getResType()));
    builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
    builder.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
    builder.put("silent", String.valueOf(downloadTaskInfo.isSilenceDownload()));
    builder.put("bpSupport", String.valueOf(downloadTaskInfo.getBpSupport()));
    builder.put("gizpUrl", downloadTaskInfo.getGzipDownloadUrl());
    builder.put("gizpMd5", downloadTaskInfo.getGzipMd5());
    builder.put("gizpSize", String.valueOf(downloadTaskInfo.getGzipSize()));
    // A null final URL is sent as an empty string, while downloadUrl and the gzip fields above are
    // passed through unchanged.
    builder.put("finalDownloadUrl", downloadTaskInfo.getFinalDownloadUrl() != null ? downloadTaskInfo.getFinalDownloadUrl() : "");
    builder.put("f", downloadTaskInfo.getFromF());
    builder.put("logtype", downloadTaskInfo.getFromLogtype());
    builder.put("ctime", String.valueOf(downloadTaskInfo.getTime()));
    builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
    builder.commit();
  }

  public static void reportClickDownloadWithTask(String logtype, String f,
      DownloadTaskInfo downloadTaskInfo) {
    // The logtype and f given by the caller replace those stored on the task; uniqueId,
    // packageName, resType and the XAPK flag still come from the task.
    reportClickDownload(logtype, f, downloadTaskInfo.getUniqueId(), downloadTaskInfo.getPackageName(),
        downloadTaskInfo.getResType(), downloadTaskInfo.getIsXapk()?"xapk":"apk");
  }

  public static void reportFeedback(DownloadTaskInfo downloadTaskInfo) {
    // Gathers the task's version, size, URL, checksum and segment details for a feedback event;
    // the five nullable string fields below each fall back to an empty string.
    EventBuilder builder = EventFactory.create("download_feedback");
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    builder.put("resType", String.valueOf(downloadTaskInfo.getResType()));
    builder.put("versionName", downloadTaskInfo.getVersionName());
    builder.put("versionCode", String.valueOf(downloadTaskInfo.getVersionCode()));
    builder.put("minSdk", String.valueOf(downloadTaskInfo.getMinSdkVersion()));
    builder.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
    builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
    builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
    builder.put("showName", downloadTaskInfo.getShowName());
    builder.put("segInfo",
        downloadTaskInfo.getSegInfo() != null ? downloadTaskInfo.getSegInfo() : "");
    builder.put("downloadVersion", downloadTaskInfo.getDownloadVersion() != null ?
        downloadTaskInfo.getDownloadVersion() : "");
    builder.put("serverFileMd5", downloadTaskInfo.getServerFileMd5() != null ?
        downloadTaskInfo.getServerFileMd5() : "");
    builder.put("fileMd5", downloadTaskInfo.getFileMd5() != null ?
        downloadTaskInfo.getFileMd5() : "");
    builder.put("finalDownloadUrl", downloadTaskInfo.getFinalDownloadUrl() != null ?
        downloadTaskInfo.getFinalDownloadUrl() : "");
    builder.put("secDownloadUrl", downloadTaskInfo.getSecDownloadUrl() != null ?
        downloadTaskInfo.getSecDownloadUrl() : "");
    // Free external storage is read at call time from the device, not from the task.
    builder.put("avaiExternMemSize", String.valueOf(StorageUtils.getExternalFreeBytes()));
    builder.put("bpSupport", String.valueOf(downloadTaskInfo.getBpSupport()));
    builder.put("f", downloadTaskInfo.getFromF());
    builder.put("logtype", downloadTaskInfo.getFromLogtype());
    builder.put("apkType", downloadTaskInfo.getIsXapk() ? "xapk" : "apk");
    builder.commit();
  }

  public static void reportAppDetailsDownload(String logtype, String f, AppDetails appDetails) {
    // resType is derived from the incremental address: null or "" gives 0, and any non-empty
    // address gives 1, because TextUtils.isEmpty treats null as empty.
    reportClickDownload(logtype, f, appDetails.getPublishId(), appDetails.getPackageName(),
        (TextUtils.isEmpty(appDetails.getIncrementAddress()) ? 0 : 1), appDetails.isXapk()?"xapk":"apk");
  }

  public static void reportUpdateDownload(String logtype, String f, AppUpdateBean updateBean) {
    // resType is 1 for an incremental update and 0 for a full one, and apkType is always "apk"
    // here whatever the package format.
    reportClickDownload(logtype, f, updateBean.getPublishId(), updateBean.getPackageName(),
        (updateBean.isIncrementUpdate() ? 1 : 0), "apk");
  }

  public static void reportClickDownload(String logtype, String f, String uniqueId,
                                         String packageName, int resType, String apkType) {
    // The statistics event is committed first, then the same six fields plus action=click_download
    // are sent as an ActionLogRequest, so every click reaches both sinks.
    EventBuilder builder = EventFactory.create("click_download");
    builder.put("uniqueId", uniqueId);
    builder.put("f", f);
    builder.put("resType", String.valueOf(resType));
    builder.put("packageName", packageName);
    builder.put("logtype", logtype);
    builder.put("apkType", apkType);
    builder.commit();

    Map<String, String> params = new HashMap<>();
    params.put("action", "click_download");
    params.put("uniqueId", uniqueId);
    params.put("f", f);
    params.put("resType", String.valueOf(resType));
    params.put("packageName", packageName);
    params.put("logtype", logtype);
    params.put("apkType", apkType);
    ActionLogRequest.create(params).sendRequest();
  }

  public static void reportDownloadEvent(String eventName, DownloadTaskInfo downloadTaskInfo) {
    // Passes false for isRealDownloading, so a delete event sent through here for a task still
    // downloading records isRealDownloading=false and includes segInfo.
    reportDownloadState(eventName, downloadTaskInfo, false);
  }

  public static void reportDownloadState(String eventName, DownloadTaskInfo downloadTaskInfo,
      boolean isRealDownloading) {
    // The base fields below are common to every event name; extra fields depend on the name, which
    // is compared by exact string.
    EventBuilder builder = EventFactory.create(eventName);
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    builder.put("resType", String.valueOf(downloadTaskInfo.getResType()));
    builder.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
    builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("bpSupport", String.valueOf(downloadTaskInfo.getBpSupport()));
    builder.put("logtype", downloadTaskInfo.getFromLogtype());
    builder.put("f", downloadTaskInfo.getFromF());
    builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
    builder.put("ctime", String.valueOf(downloadTaskInfo.getTime()));

    // The parameter map is filled only for download_start and download_complete; for any other
    // name it stays empty and is never sent.
    Map<String, String> params = new HashMap<>();
    if (TextUtils.equals(eventName, "download_start") ||
        TextUtils.equals(eventName, "download_complete")) {
      params.put("action", eventName);
      params.put("uniqueId", downloadTaskInfo.getUniqueId());
      params.put("resType", String.valueOf(downloadTaskInfo.getResType()));
      params.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
      params.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
      params.put("packageName", downloadTaskInfo.getPackageName());
      params.put("bpSupport", String.valueOf(downloadTaskInfo.getBpSupport()));
      params.put("logtype", downloadTaskInfo.getFromLogtype());
      params.put("f", downloadTaskInfo.getFromF());
      params.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
      params.put("ctime", String.valueOf(downloadTaskInfo.getTime()));
    }

    // Completion adds the average and maximum speed plus local and server MD5, with null MD5
    // values sent as empty strings, to both the event and the request.
    if (TextUtils.equals(eventName, "download_complete")) {
      builder.put("speed", String.valueOf(downloadTaskInfo.getAverageSpeed()));
      builder.put("maxSpeed", String.valueOf(downloadTaskInfo.getMaxSzie()));
      builder.put("fileMd5",
          downloadTaskInfo.getFileMd5() != null ? downloadTaskInfo.getFileMd5() : "");
      builder.put("serverFileMd5", downloadTaskInfo.getServerFileMd5() != null ?
          downloadTaskInfo.getServerFileMd5() : "");
      params.put("speed", String.valueOf(downloadTaskInfo.getAverageSpeed()));
      params.put("maxSpeed", String.valueOf(downloadTaskInfo.getMaxSzie()));
      params.put("fileMd5",
          downloadTaskInfo.getFileMd5() != null ? downloadTaskInfo.getFileMd5() : "");
      params.put("serverFileMd5", downloadTaskInfo.getServerFileMd5() != null ?
          downloadTaskInfo.getServerFileMd5() : "");
      // minSdk is added only for resType 0 or 1; any other resource type leaves it out of both
      // sinks.
      if (downloadTaskInfo.getResType() == 0 ||
          downloadTaskInfo.getResType() == 1) {
        builder.put("minSdk",
            String.valueOf(downloadTaskInfo.getMinSdkVersion()));
        params.put("minSdk",
            String.valueOf(downloadTaskInfo.getMinSdkVersion()));
      }
    } else if (TextUtils.equals(eventName, "delete")) {
      // A deleted task reports its state and error code read from the task at the time of
      // deletion.
      builder.put("state", String.valueOf(downloadTaskInfo.getState()));
      builder.put("errorCode", String.valueOf(downloadTaskInfo.getErrCode()));
      // segInfo is only reported for a downloading task that is not really downloading
      if (downloadTaskInfo.isDownloading()) {
        builder.put("isRealDownloading", String.valueOf(isRealDownloading));
        if (!isRealDownloading) {
          builder.put("segInfo",
              downloadTaskInfo.getSegInfo() != null ? downloadTaskInfo.getSegInfo() : "");
        }
      }
      // Speed is added only for a task that is not completed, has downloaded something and has a
      // positive speed. For example, downloadSize 0 or speed 0 skips both speed fields.
      int speed = downloadTaskInfo.getAverageSpeed();
      if (!downloadTaskInfo.isCompleted()
          && downloadTaskInfo.getDownloadSize() > 0 && speed > 0) {
        builder.put("speed", String.valueOf(speed));
        builder.put("maxSpeed", String.valueOf(downloadTaskInfo.getMaxSzie()));
      }
    }
    // The event is committed for every name, including names with no extra branch.
    builder.commit();
    if (TextUtils.equals(eventName, "download_start") ||
        TextUtils.equals(eventName, "download_complete")) {
      // The request goes out after the commit and only for the two names whose parameters were
      // filled above.
      ActionLogRequest.create(params).sendRequest();
    }
  }

  public static void reportDownloadFail(DownloadTaskInfo downloadTaskInfo, int errCode) {
    // errorCode comes from the errCode argument, not from the task's own error code.
    EventBuilder builder = EventFactory.create("download_fail");
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    builder.put("errorCode", String.valueOf(errCode));
    builder.put("resType", String.valueOf(downloadTaskInfo.getResType()));
    builder.put("downloadSize", String.valueOf(downloadTaskInfo.getDownloadSize()));
    builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
    builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
    builder.put("showName", downloadTaskInfo.getShowName());
    builder.put("serverFileMd5", downloadTaskInfo.getServerFileMd5() != null ?
        downloadTaskInfo.getServerFileMd5() : "");
    builder.put("fileMd5", downloadTaskInfo.getFileMd5() != null ?
        downloadTaskInfo.getFileMd5() : "");
    builder.put("finalDownloadUrl", downloadTaskInfo.getFinalDownloadUrl() != null ?
        downloadTaskInfo.getFinalDownloadUrl() : "");
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("bpSupport", String.valueOf(downloadTaskInfo.getBpSupport()));
    builder.put("f", downloadTaskInfo.getFromF());
    builder.put("logtype", downloadTaskInfo.getFromLogtype());
    builder.put("gizpUrl", downloadTaskInfo.getGzipDownloadUrl());
    builder.put("gizpMd5", downloadTaskInfo.getGzipMd5());
    builder.put("gizpSize", String.valueOf(downloadTaskInfo.getGzipSize()));
    builder.put("apkType", downloadTaskInfo.getIsXapk()?"xapk":"apk");
    builder.put("segInfo",
        downloadTaskInfo.getSegInfo() != null ? downloadTaskInfo.getSegInfo() : "");
    builder.commit();
  }

  public static void reportMergeSuccess(DownloadTaskInfo downloadTaskInfo, long mergeSpendTime) {
    // Resolves the APK path of the copy currently installed, so originApkSize describes the base
    // the patch was merged onto.
    String originApkPath = PackageUtils.getSourceDir(NineAppsApplication.getContext(),
        downloadTaskInfo.getPackageName());
    PackageInfo packageInfo = PackageManagerHelper.getInstance()
        .getPackageInfo(downloadTaskInfo.getPackageName());
    // Stays null when the package is not installed, and that null is passed to the event as is.
    String originVersionName = null;
    if (packageInfo != null) {
      originVersionName = packageInfo.versionName;
    }

    EventBuilder builder = EventFactory.create("apk_mergeSuccess");
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    // mergeSpendTime is recorded exactly as passed; this method does not convert it.
    builder.put("aupMergeTime", String.valueOf(mergeSpendTime));
    builder.put("fileSize", String.valueOf(downloadTaskInfo.getFileSize()));
    builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
    builder.put("versionName", downloadTaskInfo.getVersionName());
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("originApkSize", String.valueOf(FileUtils2.getFileSize(originApkPath)));
    // mergeApkSize is measured from the task's local path, which is expected to hold the merged
    // result.
    builder.put("mergeApkSize", String.valueOf(FileUtils2.getFileSize(downloadTaskInfo.getLocalPath())));
    builder.put("originVersionName", originVersionName);
    builder.commit();
  }

  public static void reportMergeFail(DownloadTaskInfo downloadTaskInfo,
                                     PPIncrementalUpdate.MergeResult mergeResult, String mergePath, String aupPath, String nativePath, String mergeResultStr) {
    String originApkPath = PackageUtils.getSourceDir(NineAppsApplication.getContext(),
        downloadTaskInfo.getPackageName());
    PackageInfo packageInfo = PackageManagerHelper.getInstance()
        .getPackageInfo(downloadTaskInfo.getPackageName());
    String originVersionName = null;
    if (packageInfo != null) {
      originVersionName = packageInfo.versionName;
    }
    // With a null mergeResult all three merge fields are sent as empty strings instead of codes.
    String mergeResultCode = "";
    String mergeSubResultCode = "";
    String mergeResultMsg = "";
    if (mergeResult != null) {
      mergeResultCode = String.valueOf(mergeResult.getErrorCode());
      mergeSubResultCode = String.valueOf(mergeResult.getSubErrorCode());
      mergeResultMsg = mergeResult.getMessage();
    }

    EventBuilder builder = EventFactory.create("apk_mergeFail");
    builder.put("uniqueId", downloadTaskInfo.getUniqueId());
    builder.put("downloadUrl", downloadTaskInfo.getDownloadUrl());
    builder.put("versionName", downloadTaskInfo.getVersionName());
    builder.put("packageName", downloadTaskInfo.getPackageName());
    builder.put("originApkSize", String.valueOf(FileUtils2.getFileSize(originApkPath)));
    builder.put("originVersionName", originVersionName);
    // Each nullable string argument falls back to an empty string; nativePath is reported under
    // the key localPath.
    builder.put("mergeResultStr", mergeResultStr == null ? "" : mergeResultStr);
    builder.put("mergeResult", mergeResultCode);
    builder.put("mergeSubResult", mergeSubResultCode);
    builder.put("mergeMsg", mergeResultMsg == null ? "" : mergeResultMsg);
    builder.put("mergePath", mergePath == null ? "" : mergePath);
    builder.put("aupPath", aupPath == null ? "" : aupPath);
    builder.put("localPath", nativePath == null ? "" : nativePath);
    builder.put("avaiExternMemSize", String.valueOf(StorageUtils.getExternalFreeBytes()));
    builder.commit();
  }

  public static void reportFileWriteFailure(String exception, String exceptionMessage) {
    // Carries only the exception details, with no task fields.
    EventBuilder builder = EventFactory.create("download_fileWrite");
    builder.put("exception", exception);
    builder.put("exceptionMsg", exceptionMessage);
    builder.commit();
  }

  public static void reportUncompressFail(DownloadTaskInfo task, GzipUtil.OpResult opResult) {
    // The message from the gzip operation result is sent as errorMsg, together with the task's
    // sizes and its direct and gzip download details.
    EventBuilder builder = EventFactory.create("download_uncompressFail");
    builder.put("uniqueId", task.getUniqueId());
    builder.put("resType", String.valueOf(task.getResType()));
    builder.put("downloadSize", String.valueOf(task.getDownloadSize()));
    builder.put("fileSize", String.valueOf(task.getFileSize()));
    builder.put("downloadUrl", task.getDownloadUrl());
    builder.put("versionName", task.getVersionName());
    builder.put("packageName", task.getPackageName());
    builder.put("errorMsg", opResult.getMessage());
    builder.put("gizpUrl", task.getGzipDownloadUrl());
    builder.put("gizpMd5", task.getGzipMd5());
    builder.put("gizpSize", String.valueOf(task.getGzipSize()));
    builder.commit();
  }

  public static void reportRequestStatistic(String logtype, String f, boolean bp, boolean gzip, String flag) {
    Context context = NineAppsApplication.getContext();
    // The switch is read, but nothing is reported either way.
    if (!PrefsStore.getBooleanFromAppPrefs(context, "key_request_statistic_switch", false)) {
    }
  }

  // Intentionally a no-op.
  public static void reportDuration(long time) {}

  // Intentionally a no-op.
  public static void reportCode(String event, int code) {}

  // Intentionally a no-op.
  public static void reportCodeWithTime(String event, int code, long time) {}

  // Intentionally a no-op.
  public static void reportDetail(String event, String key, String value) {}

  // The forms below are the names callers use for the reports above.
  public static void reportDownload(String logtype, String f, AppDetails appDetails) {
    // Forwards unchanged to reportAppDetailsDownload, so resType and apkType are derived from the
    // AppDetails.
    reportAppDetailsDownload(logtype, f, appDetails);
  }

  /**
   * Overload chosen when the third argument is an AppDetails; it reports a click, whereas the
   * three-String overload below reaches a no-op.
   */
  public static void report(String logtype, String f, AppDetails appDetails) {
    reportAppDetailsDownload(logtype, f, appDetails);
  }

  public static void report(String event, String key, String value) {
    // Reaches reportDetail, so nothing is reported.
    reportDetail(event, key, value);
  }

  public static void noopThreeStrings(String event, String key, String value) {
    // Same no-op path as report(String, String, String).
    reportDetail(event, key, value);
  }

  public static void noopLong(long time) {
    // Forwards to reportDuration, which does nothing.
    reportDuration(time);
  }

  public static void noopStringInt(String event, int code) {
    // Forwards to reportCode, which does nothing.
    reportCode(event, code);
  }

  public static void noopStringIntLong(String event, int code, long time) {
    // Forwards to reportCodeWithTime, which does nothing.
    reportCodeWithTime(event, code, time);
  }

  /** The name the update notification uses for reportClickDownloadWithTask. */
  public static void reportDownloadEvent(String logtype, String f, DownloadTaskInfo downloadTaskInfo) {
    // Unlike the two-argument reportDownloadEvent, which sends a state event named by its first
    // argument, this overload sends click_download through both sinks.
    reportClickDownloadWithTask(logtype, f, downloadTaskInfo);
  }
}
