package app.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.core2.WorkerThread;
import app.download.DownloadTaskHelper;
import app.net.BaseRequest;
import app.net.request.AppDetailsRequest;
import app.net.request.AppDownloadRequest;
import app.net.request.GameDownloadInfoRequest;
import app.net.request.ShareResourceRequest;
import app.net.request.WebResourceRequest2;
import app.share.ShareHelper;
import app.socket.MessageListener;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.storage.prefs.SystemInfo;
import app.task.TaskListener;
import app.update.DownloadController;
import app.update.GpProxyDownloader;
import app.util2.ChannelUtils;
import app.util2.LogUtils;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;
import app.util2.StorageUtils;
import promotion.PromotionManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ResourceDetail;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.utils.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

import org.java_websocket.WebSocket;

public class DownloadScanner implements BaseRequest.Callback, MessageListener {

    public static DownloadScanner instance;

    public static DownloadScanner getInstance() {
        if (instance == null) {
            synchronized (DownloadScanner.class) {
                if (instance == null) {
                    instance = new DownloadScanner();
                }
            }
        }
        return instance;
    }

    public void handleDeepLink(Uri data) {
        String appId = data.getQueryParameter("id");
        if (!TextUtils.isEmpty(appId)) {
            AppDownloadRequest request = AppDownloadRequest.create(appId, this);
            request.send();
            reportPackage(appId);
        }
    }

    public void handleJson(JsonObject json) {
        if (json != null) {
            handleJsonRequest(json);
        }
    }

    // Returns the text between the last '_' and the extension, or null
    public final String parseFileId(String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.contains("_")) {
            String nameAndId = fileName.substring(fileName.indexOf("_") + 1);
            if (nameAndId.indexOf("_") > 0) {
                return nameAndId.substring(nameAndId.lastIndexOf("_") + 1, nameAndId.lastIndexOf("."));
            }
        }
        return null;
    }

    public class FileTimeComparator implements Comparator<File> {

        public FileTimeComparator() {
        }

        @Override
        public int compare(File file1, File file2) {
            // newer modified file first
            long delta = file1.lastModified() - file2.lastModified();
            return delta > 0 ? -1 : (delta == 0 ? 0 : 1);
        }

    }

    public void fetchDetail(String packageName) {
        boolean fromCache = true;
        ShareResourceRequest request = ShareResourceRequest.create(packageName, this, fromCache);
        request.send();
    }

    @Override
    public void onResponseSuccess(Object response, Object request, boolean fromCache) {
        if (response == null) {
            return;
        }

        if (request instanceof AppDownloadRequest) {
            downloadApp((AppDetails) response);
        } else if (request instanceof ShareResourceRequest) {
            ShareResourceRequest shareRequest = (ShareResourceRequest) request;
            ResourceDetail r = (ResourceDetail) response;
            if (shareRequest.cacheEnabled) {
                downloadResourceNoReport(r);
            } else {
                downloadResource(r);
            }
        } else if (request instanceof WebResourceRequest2) {
            downloadResource((ResourceDetail) response);
        } else if (request instanceof AppDetailsRequest) {
            AppDetails app = (AppDetails) response;
            GpProxyDownloader.getInstance().startDefaultProxyDownload(app, 0, "FastDownload", "54_0_0_0_1", "10003");
            DownloadStatReporter.reportAppDetailsDownload("10003", "54_0_0_0_1", app);
        } else if (request instanceof GameDownloadInfoRequest) {
            downloadWithUid((ResourceDetail) response, 0);
        }

        DownloadManagerActivity.start(NineAppsApplication.getInstance());
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        // do nothing
    }

    public void scanDownloads() {
        String downloadDir = StorageUtils.getExternalDirectory();
        if (!TextUtils.isEmpty(downloadDir)) {
            String version = SystemInfo.getVersionName(NineAppsApplication.getInstance());
            int versionCode = SystemInfo.getVersionCode(NineAppsApplication.getInstance());
            scanFile(NineAppsApplication.getInstance().getPackageManager(), new File(downloadDir), version, versionCode);
            scanFastDownloadFile();
        }
    }

    public final void registerRequest() {
        TaskListener listener = new TaskListener();
        EventBus.getDefault().post(listener);
    }

    public final void scanFastDownloadFile() {
        if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getInstance())) {
            WorkerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    Pair<String, String> latest = ShareHelper.findDefaultShareFile();
                    if (latest != null) {
                        if (latest.second.contains("fd")) {
                            String fileId = latest.second;
                            String lastTag = fileId.substring(fileId.lastIndexOf("_") + 1);
                            LogUtils.logVerbose("scanFastDownloadFile id:" + lastTag);
                            if (lastTag != null && TextUtils.isDigitsOnly(lastTag)) {
                                ShareResourceRequest request = ShareResourceRequest.createWithoutOptions(lastTag, DownloadScanner.this);
                                request.setCacheInfo(latest.first, latest.second);
                                request.send();
                            }
                        }
                    }
                }
            });
        }
    }

    public static class ParsedTag {
        public int type;
        public String value;

        public ParsedTag(int t, String v) {
            this.type = t;
            this.value = v;
        }
    }

    public static ParsedTag parseTag(String string, String tagSep) {
        if (string == null || tagSep == null || string.length() <= tagSep.length() * 2) {
            return null;
        }

        String theString = string;
        try {
            int start = theString.indexOf(tagSep);
            if (start < 0) {
                return null;
            }

            int end = theString.indexOf(tagSep, start + 1);
            if (end <= start) {
                return null;
            }

            String tag = theString.substring(start + 1, end);
            if (TextUtils.isEmpty(tag)) {
                return null;
            }

            if (TextUtils.isDigitsOnly(tag)) {
                return new ParsedTag(1, tag);
            }

            if (tag.endsWith("s")) {
                String psId = tag.substring(0, tag.length() - 1);
                if (!TextUtils.isEmpty(psId) && TextUtils.isDigitsOnly(psId)) {
                    return new ParsedTag(1, psId);
                }
            } else if (tag.endsWith("p")) {
                String pId = tag.substring(0, tag.length() - 1);
                if (!TextUtils.isEmpty(pId) && TextUtils.isDigitsOnly(pId)) {
                    return new ParsedTag(2, pId);
                }
            } else {
                return new ParsedTag(3, tag);
            }
        } catch (RuntimeException e) {
        }

        return null;
    }

    // Returns the text between the second '_' and the last '_', or null
    public final String parseNineGameId(String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.contains("_")) {
            String nameAndId = fileName.substring(fileName.indexOf("_") + 1);
            if (nameAndId.indexOf("_") > 0) {
                return nameAndId.substring(nameAndId.indexOf("_") + 1, nameAndId.lastIndexOf("_"));
            }
        }
        return null;
    }

    public void fetchApp(String appID) {
        AppDetailsRequest appdetailsR = AppDetailsRequest.create(NineAppsApplication.getInstance(), null, appID, this);
        appdetailsR.send();
        reportPackage(appID);
    }

    public final void handleCompletedFile(File file) {
        if (file == null) {
            return;
        }
        if (!PromotionManager.getInstance().isEnabled()) {
            file.delete();
            return;
        }

        String filename = file.getName();
        if (!TextUtils.isEmpty(filename) && filename.contains("_")) {
            try {
                String names[] = filename.split("_");
                if (names.length == 4) {
                    String channelId = names[0];
                    String catId = names[1];
                    String receiverId = names[2];
                    PromotionManager.getInstance().setActivityMark(receiverId);
                    PromotionManager.getInstance().setInviteCode(catId);
                    PromotionManager.getInstance().handlePromotionClick(catId);
                } else if (names.length == 3) {
                    PromotionManager.getInstance().launchPromotionPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        file.delete();
    }

    public final void handleTempFile(final File file) {
        if (file == null) {
            return;
        }
        String filename = file.getName();
        if(!TextUtils.isEmpty(filename) && filename.contains("_")){
            String tempFileName = filename.substring(filename.indexOf("_") + 1);
            LogUtils.logDebug("tempFileName" + tempFileName);
            if(tempFileName.indexOf("_") > 0){
                String fileIdString = tempFileName.substring(tempFileName.indexOf("fd"), tempFileName.lastIndexOf("_"));
                String appId = fileIdString.substring(fileIdString.lastIndexOf("_")).replace("_", "");
                if (appId.contains("s")) {
                    ShareResourceRequest resourceRequest = ShareResourceRequest.createWithoutOptions(appId.replace("s",""), this);
                    resourceRequest.send();
                }
            }
        }

        ChannelUtils.getBid();
        ShareHelper.getSmsShareChannel(NineAppsApplication.getInstance(), true);

        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                file.delete();
            }
        }, 10000);
    }

    // Reads the channel tag from the first matching META-INF entry of the installed APK
    public void scanChannelFromApk(Context context) {
        ChannelUtils.getBid().equals("809");

        ZipFile zipFile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            zipFile = new ZipFile(appinfo.sourceDir);

            String tagSep = "_";
            String targetTag = "";
            final String prefix = "META-INF/9Apps";
            final String umPrefix = "META-INF/UMN9Apps";
            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();

                if (zipEntryName.startsWith(umPrefix) || zipEntryName.startsWith(prefix)) {
                    targetTag = zipEntryName;
                    break;
                }
            }

            if (!TextUtils.isEmpty(targetTag)) {
                targetTag = URLDecoder.decode(targetTag, "UTF-8");
                ParsedTag parsed = parseTag(targetTag, tagSep);
                if (parsed == null) {
                    return;
                }

                if (targetTag.startsWith(umPrefix)) {
                    PrefsStore.putStringInAppPrefs(NineAppsApplication.getInstance(), "key_um_offer_ch_code", parsed.value);
                    ChannelUtils.getBid().equals("809");
                    System.out.println("######## UM " + parsed.value);
                } else if (targetTag.startsWith(prefix)) {
                    if (parsed.type == 2) {
                        fetchApp(parsed.value);
                    } else if (parsed.type == 1) {
                        fetchDetail(parsed.value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChannelUtils.getBid().equals("809");
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void scanFile(PackageManager pm, File file, String version, int versionCode) {
        if (file.isFile()) {
            String filename = file.getName();

            if (filename.toLowerCase().endsWith(".apk") && (filename.startsWith("ICNineApps"))) {
                handleCompletedFile(file);
                return;
            } else if (filename.toLowerCase().endsWith(".apk") && filename.contains("_share_sms_")) {
                LogUtils.logDebug("doSMSFD" + filename);
                try {
                    handleTempFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (filename.toLowerCase().endsWith(".apk") && filename.contains("fastdownloader") && isValidFile(pm, file, version, versionCode)) {
                String appId = parseFileId(filename);
                if (!TextUtils.isEmpty(appId)) {
                    WebResourceRequest2 resourceRequest = WebResourceRequest2.create(NineAppsApplication.getInstance(), appId, "http://api.video-partner.example/lite_get?lite_id=", this);
                    resourceRequest.send();
                }
                file.delete();
                return;
            } else if (filename.toLowerCase().endsWith(".apk") && filename.contains("krazywap") && isValidFile(pm, file, version, versionCode)) {
                String appId = parseFileId(filename);
                if (!TextUtils.isEmpty(appId)) {
                    WebResourceRequest2 resourceRequest = WebResourceRequest2.create(NineAppsApplication.getInstance(), appId, "http://wap-partner.example/home/download.php?id=", this);
                    resourceRequest.send();
                }
                file.delete();
                return;
            } else if (filename.toLowerCase().endsWith(".apk") && filename.contains("9Apps") && !filename.contains("UM9Apps") && isValidFile(pm, file, version, versionCode)) {
                if (!TextUtils.isEmpty(filename) && filename.contains("_")) {
                    String nameAndId = filename.substring(filename.indexOf("_") + 1);
                    if (nameAndId.indexOf("_") > 0) {
                        String id = nameAndId.substring(0, nameAndId.indexOf("_"));
                        if (id.contains("s")) {
                            ShareResourceRequest resourceRequest = ShareResourceRequest.createWithoutOptions(id.replace("s", ""), this);
                            resourceRequest.send();
                        } else {
                            AppDownloadRequest request = AppDownloadRequest.create(id, this);
                            request.send();
                        }

                    }
                }
                file.delete();
            }

            if (filename.toLowerCase().endsWith(".apk") && filename.contains("UM9Apps") && isValidFile(pm, file, version, versionCode)) {
                if (!TextUtils.isEmpty(filename) && filename.contains("_")) {
                    String nameAndId = filename.substring(filename.indexOf("_") + 1);
                    if (nameAndId.indexOf("_") > 0) {
                        String id = nameAndId.substring(0, nameAndId.indexOf("_"));
                        AppDownloadRequest request = AppDownloadRequest.create(id, this);
                        request.send();
                    }
                }
                file.delete();
                return;
            }

            if (filename.toLowerCase().endsWith(".apk") && filename.contains("NineGame") && isValidFile(pm, file, version, versionCode)) {
                String fileId = parseNineGameId(filename);
                if (!TextUtils.isEmpty(fileId)) {
                    GameDownloadInfoRequest request = GameDownloadInfoRequest.create(fileId, this);
                    request.send();
                }
                file.delete();
            }
        } else {
            try {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files, new DownloadScanner.FileTimeComparator());
                    for (File f : files) {
                        if ((f.isDirectory() && f.getName().toLowerCase().contains("download")) || f.isFile()) {
                            scanFile(pm, f, version, versionCode);
                        }
                    }
                }
            } catch (Throwable e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("file path : " + file.getPath());
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    // Every file is currently accepted
    public final boolean isValidFile(PackageManager pm, File file, String version, int versionCode) {
        return true;
    }

    public final void downloadResource(ResourceDetail resource) {
        DownloadTaskInfo task = DownloadTaskHelper.buildTaskFromResource(resource);
        reportDownload(task);
        DownloadController.getInstance().enqueue(task);
        registerRequest();
    }

    public final void downloadResourceNoReport(ResourceDetail resource) {
        DownloadTaskInfo task = DownloadTaskHelper.buildTaskFromResource(resource);
        reportDownload(task);
        DownloadController.getInstance().enqueue(task);
    }

    public final void downloadWithUid(ResourceDetail resourceDetail, int downloadType) {
        resourceDetail.setDownloadAddress(resourceDetail.getDownloadAddress() + "&uid=" + SystemInfo.getUid(NineAppsApplication.getInstance()));
        downloadResourceType(resourceDetail, downloadType);
    }

    public final void downloadResourceType(ResourceDetail resource, int downloadType) {
        DownloadTaskInfo task = DownloadTaskHelper.buildTaskFromResource(resource);
        task.setResType(downloadType);
        reportDownload(task);
        DownloadController.getInstance().enqueue(task);
        registerRequest();
    }

    public final void downloadApp(AppDetails appDetails) {
        GpProxyDownloader.getInstance().startDefaultProxyDownload(appDetails, 0, "FastDownload", "54_0_0_0_1", "10003");
        reportAppDetails(appDetails);
        registerRequest();
    }

    public final void reportDownload(DownloadTaskInfo task) {
        if (task.getResType() == 0) {
            task.setFromF("54_0_0_0_1");
            task.setFromLogtype("10003");

            Map<String, String> param = new HashMap<>();
            param.put("apkType", task.getIsXapk() ? "xapk" : "apk");
            StatisticsManager.getInstance().trackEvent("10003",
                    null, task.getPackageName(), "54_0_0_0_1", param);
            DownloadStatReporter.reportClickDownloadWithTask("10003", "54_0_0_0_1", task);
        } else {
            task.setFromF("54_0_0_0_2");
            task.setFromLogtype("10003");
            StatisticsManager.getInstance().trackEvent("10003",
                    null, task.getPackageName(), "54_0_0_0_2", null);
            DownloadStatReporter.reportClickDownloadWithTask("10003", "54_0_0_0_2", task);
        }
    }

    public final void reportAppDetails(AppDetails appDetails) {
        Map<String, String> param = new HashMap<>();
        param.put("apkType", appDetails.isXapk() ? "xapk" : "apk");
        StatisticsManager.getInstance().trackEvent("10003",
                null, appDetails.getPackageName(), "54_0_0_0_1", param);
        DownloadStatReporter.reportAppDetailsDownload("10003", "54_0_0_0_1", appDetails);
    }

    public final void reportPackage(String packageName) {
        StatisticsManager.getInstance().trackEvent("10003", null, packageName, "54_0_0_0_3", null);
    }

    @Override
    public void handleMessage(WebSocket webSocket, JsonObject json) {
        handleJson(json);
    }


    public final void handleJsonRequest(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            if (jsonObject.has("source")) {
                String source = jsonObject.get("source").getAsString();
                if (source.equalsIgnoreCase("9apps_share") || source.equalsIgnoreCase("9apps_web")) {
                    Gson gson = new Gson();
                    ResourceDetail resourceDetail = gson.fromJson(jsonObject.getAsJsonObject("data"), ResourceDetail.class);
                    resourceDetail.setResType(StringUtils.getFileType(resourceDetail.getDownloadAddress()));
                    downloadResource(resourceDetail);
                    reportPackage(resourceDetail.getPackageName());
                } else if (source.equalsIgnoreCase("9game_web")) {
                    Gson gson = new Gson();
                    ResourceDetail resourceDetail = gson.fromJson(jsonObject.getAsJsonObject("data"), ResourceDetail.class);
                    resourceDetail.setResType(0);
                    downloadWithUid(resourceDetail, 0);
                    reportPackage(resourceDetail.getPackageName());
                }
            } else {
                DownloadTaskInfo taskInfo = new DownloadTaskInfo();
                if (jsonObject.has("file_title")) {
                    taskInfo.setShowName(jsonObject.get("file_title").getAsString());
                }
                if (jsonObject.has("file_title")) {
                    taskInfo.setPackageName(jsonObject.get("file_title").getAsString() + "webka");
                }
                taskInfo.setFileSize(0l);
                if (jsonObject.has("file_url")) {
                    taskInfo.setDownloadUrl(jsonObject.get("file_url").getAsString());
                    taskInfo.setUniqueId(jsonObject.get("file_url").getAsString());
                }
                taskInfo.setResType(StringUtils.getFileType(taskInfo.getDownloadUrl()));
                taskInfo.setActionType(taskInfo.getResType() == 0 ? 2 : 0);
                taskInfo.setVersionCode(1);
                taskInfo.setPublicId(0);
                taskInfo.setSourceType(1);
                reportDownload(taskInfo);
                DownloadController.getInstance().enqueue(taskInfo);
                reportPackage(taskInfo.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleScan(final Context context) {
        WorkerThread.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                scanChannelFromApk(context);
            }
        }, 1500);
    }

}
