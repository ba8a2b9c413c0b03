/*
 * Sends the installed packages and their version codes to the update-check endpoint and turns the
 * reply into UpdateData. create serializes each PackageInfo into a JSON array that becomes the
 * request content, leaving a few packages out, and forces a network fetch. parseResponse
 * deserializes data and marks incremental updates when they are enabled. It then drops ignored
 * apps from replaceApps and appends an entry for a finished force-recommended download that is not
 * installed. The incremental field only records the flag passed to create.
 */
package app.net.request;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lib.common.tool.PPIncrementalUpdate;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.bean.UpdateData;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.CacheRequest;
import app.update.PackageManagerHelper;
import app.update.data.IgnoredAppManager;
import app.util2.AppInstallHelper;
import app.util2.ChannelUtils;
import app.util2.FileUtils2;
import app.util2.LogUtils;
import app.util2.PrefsStore;

/**
 * Check update request
 */
public class UpdateCheckRequest extends CacheRequest<UpdateData> {
    /**
     * Copied from isOkHttpCallBack in create. It is false when the two-argument create is used.
     */
    public boolean incremental;

    public boolean getIncremental() {
        return incremental;
    }

    public UpdateCheckRequest(Builder<UpdateData> builder) {
        super(builder);
    }

    @Override
    public UpdateData parseResponse(okhttp3.Response responseBody, String respContent) throws Exception {
        LogUtils.logVerbose(respContent);
        JsonObject dataJo = parseJson(respContent).getAsJsonObject().getAsJsonObject("data");
        if (dataJo == null) {
            return null;
        }
        UpdateData updateData = gson.fromJson(dataJo, UpdateData.class);
        if (updateData == null) {
            return null;
        }
        // When enabled, generateMZRBean builds each app's ZR bean. If the bean is non-null and
        // reports success, the app is flagged incremental exactly when the bean's rff equals
        // getIncrementRFF, ignoring case: "ABC" against "abc" gives true. Apps with a null or
        // unsuccessful bean keep the flag Gson gave them.
        if (PPIncrementalUpdate.incrementalEnable()) {
            if (updateData.updateApps != null && !updateData.updateApps.isEmpty()) {
                for (AppUpdateBean appUpdate : updateData.updateApps) {
                    appUpdate.generateMZRBean();
                    if (null != appUpdate.getZRBean() && appUpdate.getZRBean().isSuccess()) {
                        if (appUpdate.getZRBean().rff.equalsIgnoreCase(appUpdate.getIncrementRFF())) {
                            appUpdate.setIncrementUpdate(true);
                        } else {
                            appUpdate.setIncrementUpdate(false);
                        }
                    }
                }
            }
        }
        // Only replaceApps is filtered against the ignored list; updateApps is left as parsed.
        removeIgnoredApps(updateData.replaceApps);
        // At most one extra entry is appended per parse.
        DownloadTaskInfo downloadTaskInfo = findForceRecommendTask();
        if (downloadTaskInfo != null) {
            AppUpdateBean appUpdateBean = new AppUpdateBean();
            appUpdateBean.setPackageName(downloadTaskInfo.getPackageName());
            appUpdateBean.setDownloadAddress(downloadTaskInfo.getDownloadUrl());
            appUpdateBean.setSize(downloadTaskInfo.getPreDownloadSize());
            appUpdateBean.setVersionCode(String.valueOf(downloadTaskInfo.getVersionCode()));
            appUpdateBean.setVersionName(downloadTaskInfo.getVersionName());
            appUpdateBean.setIncrementUpdate(false);
            appUpdateBean.setAppName(downloadTaskInfo.getShowName());
            appUpdateBean.setIcon(downloadTaskInfo.getIconUrl());
            // The entry is built from the download task's own fields. It is marked as a silent
            // pre-download and never as incremental.
            appUpdateBean.setSilentPreDownload(true);
            appUpdateBean.setPublishId(downloadTaskInfo.getPublicId());
            // If the reply had no updateApps list, the built entry is discarded.
            if (updateData.updateApps != null) {
                updateData.updateApps.add(appUpdateBean);
            }
        }
        return updateData;
    }

    /**
     * Scans the tasks in the map's iteration order. A task qualifies when its resType is 0, its
     * package name is non-empty, it is completed and force-recommended, it passes the upgrade-page
     * check and its package is not installed. The first qualifying task is returned if its local
     * file exists. Otherwise that task is deleted and the scan stops with null, even if a later
     * task would qualify.
     */
    public final DownloadTaskInfo findForceRecommendTask() {
        Map<String, DownloadTaskInfo> infoMap = DownloadManager2.getInstance().getDownloadTasks();
        for (DownloadTaskInfo taskInfo : infoMap.values()) {
            if (taskInfo.getResType() == 0
                    && !TextUtils.isEmpty(taskInfo.getPackageName())
                    && taskInfo.isCompleted()
                    && taskInfo.isForceRecommendApp()
                    && ForceRecommendAppBean.isUpgradePageForceRecAppDownloadTask(taskInfo)
                    && !AppInstallHelper.isPackageInstalled(NineAppsApplication.getInstance(), taskInfo.getPackageName())) {
                if (FileUtils2.fileExists(taskInfo.getLocalPath())) {
                    return taskInfo;
                } else {
                    // The downloaded file is missing: delete the download task
                    DownloadManager2.getInstance().deleteTaskById(taskInfo.getUniqueId(), true);
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Removes every app whose package name has any entry in the ignored-versions map, whatever
     * versions that entry lists. A null or empty list, or a null or empty map, leaves the list
     * unchanged.
     */
    public void removeIgnoredApps(List<AppDetails> appList) {
        if (appList != null && !appList.isEmpty()) {
            Map<String, List<String>> ignoredNetAppEntity = IgnoredAppManager.getInstance().getIgnoredVersions();
            if (ignoredNetAppEntity != null && !ignoredNetAppEntity.isEmpty()) {
                Iterator<AppDetails> iterator = appList.iterator();
                while (iterator.hasNext()) {
                    AppDetails item = iterator.next();
                    if (ignoredNetAppEntity.get(item.getPackageName()) != null) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static UpdateCheckRequest create(ConcurrentHashMap<String, PackageInfo> packageInfoMap,
                                            BaseRequest.Callback<List<AppUpdateBean>> callback) {
        // Delegates with isOkHttpCallBack set to false.
        return create(packageInfoMap, callback, false);
    }

    public static UpdateCheckRequest create(ConcurrentHashMap<String, PackageInfo> packageInfoMap,
                                            BaseRequest.Callback<List<AppUpdateBean>> callback, boolean isOkHttpCallBack) {
        // Entries whose PackageInfo is null are skipped below.
        Set<String> keys = packageInfoMap.keySet();
        JSONArray jsonArray = new JSONArray();
        try {
            long currentTime = System.currentTimeMillis();
            long firstRunTime = PrefsStore.getLongFromAppPrefs(NineAppsApplication.getInstance(), "key_first_run_time", 0);
            for (String key : keys) {
                PackageInfo info = packageInfoMap.get(key);
                if (info != null) {
                    // On the u2_pro channel, com.uc.browser.en is left out during the first week after the first run
                    if (ChannelUtils.getBid().equals("u2_pro") && currentTime - firstRunTime < 604800000L
                            && info.packageName.equals("com.uc.browser.en")) {
                        continue;
                    }
                    // Skip malformed package names
                    if (info.packageName.contains("%") || info.packageName.contains("=")) continue;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("package_name", info.packageName);
                    jsonObject.put("version_code", info.versionCode);
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jsonArray.toString();
        LogUtils.logInfo(content);
        String md5 = "/user/check-increment-update.json";
        Map<String, String> headers = new HashMap<>();
        headers.put("fieldFlag", "replaceList");
        // The content is the plain JSON array string, with setEncrypt(false). The fixed
        // "replaceList" field flag goes in the headers. OkHttp's FORCE_NETWORK makes the fetch go
        // to the network instead of using a cached response.
        CacheRequest.Builder builder = new CacheRequest.Builder()
                .setMd5(md5).setMethod(2)
                .setContent(content).setEncrypt(false)
                .setHeaders(headers)
                .setCacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                .setCallback(callback);
        UpdateCheckRequest updateCheckRequest = new UpdateCheckRequest(builder);
        updateCheckRequest.incremental = isOkHttpCallBack;
        return updateCheckRequest;
    }
}
