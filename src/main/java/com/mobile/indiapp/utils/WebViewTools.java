/*
 * Bridges a WebView page to native app features. The @JavascriptInterface methods can be called
 * from page script; they return strings (or a boolean) built from device, channel, download and
 * profile state, or they start image picking, sharing, statistics and feedback actions on the
 * hosting context. buildQuery and buildHeader turn string maps into encoded key=value text:
 * getAllField uses buildQuery to hand values to the page, and getWebViewHeader uses buildHeader to
 * pack a request header. Image-picking options reach the picker through PrefsStore rather than
 * through return values. mContext must be an Activity for selectFile, and a CommonWebViewActivity
 * for the feedback and login calls to do anything.
 */
package com.mobile.indiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.album.local.UserProfileStore;
import app.core2.AppPrefKeys;
import app.core2.WorkerThread;
import app.download.DownloadPaths;
import app.download.manager.DownloadManager2;
import app.sdk.setup.ActivationHelper;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.net.RequestParams2;
import app.storage.prefs.SystemInfo;
import app.update.ChannelManager;
import app.update.PackageManagerHelper;
import app.update.WirelessGuard;
import app.util2.AppChannelUtils;
import app.util2.ChannelUtils;
import app.util2.DisplayUtil;
import app.util2.FileUtils2;
import app.util2.Hashes;
import app.util2.ImagePicker;
import app.util2.PrefsStore;
import app.util2.ReportParams;
import promotion.PromotionManager;
import share.param.ShareHelper;

import com.google.gson.JsonArray;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewTools {
    /**
     * Context given at construction. selectFile casts it to Activity, and the feedback and login
     * calls act only when it is a CommonWebViewActivity.
     */
    public Context mContext;

    public WebViewTools(Context context) {
        this.mContext = context;
    }

    /**
     * 参数编码
     */
    public final String buildQuery(Map<String, String> params) {
        // Joins name=value pairs with &, URL-encoding only the value as UTF-8 and appending names
        // raw. Entries with a null name or null value are skipped without leaving a stray
        // separator, because hasParam flips only once a pair is actually written. Example: {a="1
        // 2", b=null, c="x"} gives "a=1+2&c=x", in the map's iteration order. An empty map gives
        // an empty string.
        StringBuilder query = new StringBuilder();
        boolean hasParam = false;
        try {
            Iterator<Entry<String, String>> it = params.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> param = it.next();
                String name = param.getKey();
                String value = param.getValue();
                if (name == null || value == null) {
                    continue;
                }
                if (hasParam) {
                    query.append("&");
                } else {
                    hasParam = true;
                }

                query.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));

            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this path is not expected; if it were
            // hit, the pairs written so far would be returned.
            e.printStackTrace();
        }

        return query.toString();
    }

    /**
     * Reported to page script through getField("apiVersionCode"). The field is public and mutable,
     * so whatever it holds is what the page sees.
     */
    public String apiVersionCode = "1";

    @JavascriptInterface
    public String getField(String paramName) {
        // Compares the requested name case-insensitively against a fixed set of keys and returns
        // the matching value as a string. Unknown names, null included, fall through to the empty
        // string at the end.
        if ("versionCode".equalsIgnoreCase(paramName)) {
            return String.valueOf(SystemInfo.getVersionCode(NineAppsApplication.getAppContext()));
        } else if ("packageName".equalsIgnoreCase(paramName)) {
            return SystemInfo.getPackageName(NineAppsApplication.getAppContext());
        } else if ("apiVersionCode".equalsIgnoreCase(paramName)) {
            return apiVersionCode;
        } else if ("app".equalsIgnoreCase(paramName)) {
            return ChannelUtils.getBid();
        } else if ("um_ch".equalsIgnoreCase(paramName)) {
            return ChannelUtils.getChannelValue();
        } else if ("versionName".equalsIgnoreCase(paramName)) {
            return SystemInfo.getVersionName(NineAppsApplication.getAppContext());
        } else if ("gp".equalsIgnoreCase(paramName)) {
            // Boolean results are encoded as "1" or "0" because the bridge returns text.
            return AppChannelUtils.isGpUser(NineAppsApplication.getAppContext()) ? "1" : "0";
        } else if ("langCode".equalsIgnoreCase(paramName)) {
            return Locale.getDefault().getLanguage();
        } else if ("newUser".equalsIgnoreCase(paramName)) {
            return SystemInfo.getNewUserFlag();
        } else if ("netWorkType".equalsIgnoreCase(paramName)) {
            return ChannelManager.getInstance().getChannel();
        } else if ("isAdult".equalsIgnoreCase(paramName)) {
            // Reads the stored KEY_ADULT int, defaulting to 0 when it is absent.
            return String.valueOf(PrefsStore.getInt(NineAppsApplication.getAppContext(), "KEY_ADULT", 0));

        } else if ("ch_code".equalsIgnoreCase(paramName)) {
            return AppChannelUtils.getAppNature(NineAppsApplication.getAppContext());

        } else if ("uid".equalsIgnoreCase(paramName)) {
            return SystemInfo.getUid(NineAppsApplication.getAppContext());

        } else if ("mac".equalsIgnoreCase(paramName)) {
            // mac is always answered with an empty string, here and in getAllField.
            return "";

        } else if ("ua".equalsIgnoreCase(paramName)) {
            return Build.MODEL;

        } else if ("osver".equalsIgnoreCase(paramName)) {
            return Build.VERSION.RELEASE;

        } else if ("scr".equalsIgnoreCase(paramName)) {
            return DisplayUtil.getScreenSize(NineAppsApplication.getAppContext());

        } else if ("lowDevice".equalsIgnoreCase(paramName)) {
            // A low-RAM device yields "0" and any other device "1". getAllField uses the same
            // mapping, so the two must change together.
            return SystemInfo.isLowRamDevice(NineAppsApplication.getAppContext()) ? "0" : "1";

        } else if ("sdkLevel".equalsIgnoreCase(paramName)) {
            return "" + Build.VERSION.SDK_INT;

        } else if ("model".equalsIgnoreCase(paramName)) {
            return Build.MODEL;

        } else if ("umid".equalsIgnoreCase(paramName)) {
            return WirelessGuard.getInstance().getToken(NineAppsApplication.getAppContext(), true);

        } else if ("utdid".equalsIgnoreCase(paramName)) {
            return ActivationHelper.getActivationService().getUtdid();

        } else if ("dimei".equalsIgnoreCase(paramName)) {
            return WirelessGuard.getInstance()
                            .blankOrNull(ActivationHelper.getActivationService().getUtdid());

        } else if ("filePath".equals(paramName)) {
            // Unlike the other keys, "filePath" is matched case-sensitively. Its value is the
            // utdid with the download root directory appended directly, then passed through
            // blankOrNull.
            String imei = ActivationHelper.getActivationService().getUtdid();
            String filePath = imei + DownloadPaths.getDownloadRootDir();
            return WirelessGuard.getInstance().blankOrNull(filePath);

        }
        return "";
    }

    @JavascriptInterface
    public String getAllField() {
        // Starts from the shared base request parameters and overlays device and channel values.
        // Map.put replaces any base entry with the same key, so the values set here win.
        Map<String, String> commonParams = RequestParams2.getBaseParams();
        Context context = NineAppsApplication.getAppContext();
        commonParams.put("ch_code", AppChannelUtils.getAppNature(NineAppsApplication.getAppContext()));
        commonParams.put("utdid", ActivationHelper.getActivationService().getUtdid());
        commonParams.put("sid", SystemInfo.getUid(context));
        commonParams.put("mac", "");
        commonParams.put("ua", Build.MODEL);
        commonParams.put("osver", Build.VERSION.RELEASE);
        commonParams.put("scr", DisplayUtil.getScreenSize(context));
        commonParams.put("sitetype", "050");
        commonParams.put("buildType", "release");
        commonParams.put("lowDevice", SystemInfo.isLowRamDevice(context) ? "0" : "1");
        commonParams.put("sdkLevel", "" + Build.VERSION.SDK_INT);
        commonParams.put("model", Build.MODEL);
        commonParams.put("umid", WirelessGuard.getInstance().getToken(NineAppsApplication.getAppContext(), true));

        commonParams.put("utdid", ActivationHelper.getActivationService().getUtdid());
        commonParams.put("dimei", WirelessGuard.getInstance()
                        .blankOrNull(ActivationHelper.getActivationService().getUtdid()));

        // buildQuery drops any null values from these lookups, so the page receives only keys that
        // had a value.
        String query = buildQuery(commonParams);
        return query;
    }

    @JavascriptInterface
    public String getBase64File() throws Exception {
        // Returns the last cropped image as a base64 data URI, or an empty string when no file
        // exists at the crop path. Exceptions from the encoding step propagate to the bridge
        // caller.
        String path = ImagePicker.getCropImagePath();
        if (FileUtils2.fileExists(path)) {
            return FileUtils2.toBase64DataUri(path);
        } else {
            return "";
        }
    }


    @JavascriptInterface
    public void selectFile(int type, String jsShowUrl, int needWidth, int needHeight,
                    float needScale) {
        // Stores the page callback and the requested width, height and scale in preferences before
        // any picker is launched. The method returns nothing, so these stored values are the only
        // record of the request.
        PrefsStore.putStringInAppPrefs(mContext, AppPrefKeys.webCallback,
                        jsShowUrl);
        PrefsStore.putInt(mContext, AppPrefKeys.photoWidth,
                        needWidth);
        PrefsStore.putInt(mContext, AppPrefKeys.photoHeight,
                        needHeight);
        PrefsStore.putFloat(mContext, AppPrefKeys.photoScale,
                        needScale);


        // Types 0 and 1 open the picker with a request code equal to the type, and type 2 opens
        // the camera with code 2. Types 1 and 2 also report a statistic. Any other type only
        // stores the options above and launches nothing.
        if (type == 0) {
            PrefsStore.putInt(mContext, AppPrefKeys.photoPickType, 0);
            // The cast assumes mContext is an Activity; any other Context throws
            // ClassCastException here.
            ImagePicker.pickImage((Activity) mContext, 0);
        } else if (type == 1) {
            PrefsStore.putInt(mContext, AppPrefKeys.photoPickType, 1);
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_4_2_0_0");
            ImagePicker.pickImage((Activity) mContext, 1);
        } else if (type == 2) {
            PrefsStore.putInt(mContext, AppPrefKeys.photoPickType, 2);
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_4_1_0_0");
            ImagePicker.captureImage((Activity) mContext, 2);
        }
    }

    @JavascriptInterface
    public void sendStat(int opType) {
        // Fixed id substituted into the opType 0 event code, giving "119_5_1_3_0".
        String channelId = "3";

        // Each opType from 0 to 3 reports one event under the same category; other values report
        // nothing.
        if (opType == 0) {
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_5_1_{C}_0"
                            .replace("{C}", channelId));
        }
        if (opType == 1) {
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_5_2_0_0");
        }
        if (opType == 2) {
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_5_3_0_0");
        }
        if (opType == 3) {
            StatisticsManager.getInstance().reportEvent("10010",
                            "119_5_4_0_0");
        }
    }

    @JavascriptInterface
    public void share(String params) {
        try {
            // Parses the page's JSON. A malformed string throws JSONException, which is caught at
            // the end, so nothing is shared. Every field is optional and defaults to an empty
            // string.
            JSONObject jsonObject = new JSONObject(params);
            String title = "";
            String imageUrl = "";
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }

            String desc = "";
            if (jsonObject.has("desc")) {
                desc = jsonObject.getString("desc");
                // Whenever desc is present it is also saved in app preferences under
                // twitterShareString, whatever the share type.
                PrefsStore.putStringInAppPrefs(NineAppsApplication.getAppContext(), AppPrefKeys.twitterShareString,
                                desc);

            }

            String shareLink = "";
            JSONObject shareLinkJson = null;
            if (jsonObject.has("shareUrl")) {
                shareLink = jsonObject.getString("shareUrl");

            }

            String shareType = "";
            if (jsonObject.has("shareType")) {
                shareType = jsonObject.getString("shareType");
            }


            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.getString("imageUrl");


            }

            String statF = "";
            if (jsonObject.has("statF")) {
                statF = jsonObject.getString("statF");


            }


            // shareUrl may itself be a JSON object keyed by target. If it parses, per-target links
            // are taken from it below; otherwise it stays a plain link and the parse failure is
            // ignored.
            try {
                if (!TextUtils.isEmpty(shareLink)) {
                    shareLinkJson = new JSONObject(shareLink);
                }
            } catch (Exception e) {

            }

            //没有指定分享类型的
            if (TextUtils.isEmpty(shareType)) {
                // With no share type, the link is appended to the text only when shareUrl was not
                // JSON. Example: title "A", desc "B", link "u" gives "AB u".
                String shareText = title + desc;
                if (shareLinkJson == null) {
                    shareText += " " + shareLink;
                }

                ShareHelper
                                .shareAndCache(mContext, imageUrl, imageUrl, shareText, statF,
                                                shareLink, true);
            } else if ("WhatsApp".equalsIgnoreCase(shareType)) {
                // This branch always appends the link. If the JSON form has the matching key, that
                // entry replaces the link; otherwise shareLink is still the raw shareUrl string.
                String shareText = title + desc;
                if (shareLinkJson != null) {
                    if (shareLinkJson.has("whatsapp")) {
                        shareLink = shareLinkJson.getString("whatsapp");
                    }
                }
                shareText += " " + shareLink;

                shareByWhatsApp(imageUrl, shareText,
                                "WhatsApp");


            } else if ("Facebook".equalsIgnoreCase(shareType)) {

                // The named-target branches pass only the link, not the title or desc, to
                // shareToApp, taking the target-specific entry from the JSON form when one is
                // present.
                String pkg = "com.facebook.katana";
                String name = "Facebook";
                if (shareLinkJson != null) {
                    if (shareLinkJson.has("facebook")) {
                        shareLink = shareLinkJson.getString("facebook");
                    }
                }
                ShareHelper.shareToApp(mContext, shareLink, pkg, name);


            } else if ("Twitter".equalsIgnoreCase(shareType)) {
                String pkg = "com.twitter.android";
                String name = "Twitter";
                if (shareLinkJson != null) {
                    if (shareLinkJson.has("twitter")) {
                        shareLink = shareLinkJson.getString("twitter");
                    }
                }
                ShareHelper.shareToApp(mContext, shareLink, pkg, name);

            } else {
                // Any unrecognised share type shares the raw link with an empty package and name.
                ShareHelper.shareToApp(mContext, shareLink, "", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void shareByWhatsApp(final String imageUrl, final String shareText,
                    final String shareTitle) {
        // Runs on a worker thread because the download path blocks on future.get(), so the bridge
        // call returns immediately.
        WorkerThread.postTask(new Runnable() {

            @Override
            public void run() {
                String localImagePath = null;
                DownloadTaskInfo taskInfo =
                                DownloadManager2.getInstance().findTask(imageUrl);

                // Uses an already completed download of the same URL from the download manager if
                // there is one; otherwise fetches the image through Glide's download request.
                if (taskInfo != null && taskInfo.isCompleted()) {
                    localImagePath = taskInfo.getLocalPath();
                } else {
                    Future future = com.bumptech.glide.Glide.with(NineAppsApplication.getAppContext()).download(imageUrl)
                                    .submit();
                    try {
                        File file = (File) future.get();

                        if (file != null) {
                            // 复制一份带 .png 扩展名的文件用于分享

                            if (FileUtils2.copyFile(file.getPath(), file.getPath() + ".png")) {
                                // Sharing uses the .png copy. If the copy fails, localImagePath
                                // stays null and a text-only share follows.
                                localImagePath = file.getPath() + ".png";
                            }

                        }

                    } catch (InterruptedException e) {
                        // An interrupted or failed download also falls through to the text-only
                        // share below.
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }


                }
                // The image is shared only when a path was found and the file still exists;
                // otherwise the text alone goes to the same package.
                if (!TextUtils.isEmpty(localImagePath) && new File(localImagePath).exists()) {
                    ShareHelper
                                    .shareImageToApp(mContext, shareText, "com.whatsapp",
                                                    shareTitle, localImagePath);

                } else {
                    ShareHelper
                                    .shareToApp(mContext, shareText, "com.whatsapp", shareTitle);

                }
            }
        });

    }


    public static String buildHeader(Map<String, String> nineAppsClientHeader) {
        // Works like buildQuery but joins pairs with commas, skips empty as well as null names and
        // values, and strips the trailing comma. Example: {a="x y", b=""} gives "a=x+y". An empty
        // map gives an empty string.
        StringBuilder query = new StringBuilder();
        try {
            Iterator<Entry<String, String>> it = nineAppsClientHeader.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> param = it.next();
                String name = param.getKey();
                String value = param.getValue();

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                    continue;
                }

                query.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"))
                                .append(",");

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String result = query.toString();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    public static Map<String, String> getWebViewHeader() {

        // Returns a new map holding a single header, nineAppsClient, whose value packs the report
        // parameters into one comma-separated string.
        Map<String, String> header = new java.util.HashMap<String, String>();

        Map<String, String> nineAppsClientHeader = ReportParams.buildParams();
        header.put("nineAppsClient", buildHeader(nineAppsClientHeader));

        return header;
    }
    
    
    @JavascriptInterface
    public String getDownloadState(String params){
        try {
            // publishId and packageName are both required. getString throws when either is
            // missing, and the catch then leads to an empty string.
            JSONObject jsonObject = new JSONObject(params);
            String publishId = jsonObject.getString("publishId");
            String packageName = jsonObject.getString("packageName");
            // The task is looked up by publishId only; packageName is just echoed back in the
            // reply.
            DownloadTaskInfo taskInfo =
                            DownloadManager2.getInstance().findTask(publishId);
            if(null!=taskInfo){
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("publishId", publishId);
                jsonObj.put("packageName", packageName);
                jsonObj.put("state", taskInfo.getState());
                jsonObj.put("totalSize", taskInfo.getFileSize());
                jsonObj.put("downloadedSize", taskInfo.getDownloadSize());

                // A missing task also yields an empty string, so the page cannot tell it apart
                // from bad input.
                return jsonObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
       
    }
    
    
    @JavascriptInterface
    public String getInstalledAppList() {
        try {
            // Collects package names into a JSON array and encodes it as UTF-8. The bytes are
            // passed through Hashes.xorCipher, and that same array is then base64-encoded. Any
            // exception yields an empty string.
            List<PackageInfo> list = PackageManagerHelper.getInstance().getPackageList();

            JsonArray jsonArray = new JsonArray();

            for (PackageInfo packageInfo : list) {

                jsonArray.add(packageInfo.packageName);


            }

            byte[] data = jsonArray.toString().getBytes("UTF-8");

            Hashes.xorCipher(data);

           return Hashes.encodeBase64(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getInviteCode(String appPackage) {
        // Null or empty package names return an empty string without consulting PromotionManager;
        // otherwise its result is returned unchanged.
        if (TextUtils.isEmpty(appPackage)) {
            return "";
        }
        String inviteCode = PromotionManager.getInstance().getInviteCode(appPackage);
        return inviteCode;
    }
    
    @JavascriptInterface
    public void submitFeedback(){
      
        // Acts only inside CommonWebViewActivity. It reports feedback for the DownloadTaskInfo
        // parcel in the launching intent, if there is one, and then finishes the activity either
        // way.
        if (mContext instanceof CommonWebViewActivity) {
            Intent intent = ((CommonWebViewActivity) mContext).getIntent();
            if (null != intent && null != intent.getExtras()) {
                DownloadTaskInfo downloadTaskInfo = intent.getParcelableExtra(
                                DownloadTaskInfo.class.getSimpleName());

                if (null != downloadTaskInfo) {
                    DownloadStatReporter.reportFeedback(downloadTaskInfo);
                }
            }
            ((CommonWebViewActivity) mContext).finish();
        }
    }

    @JavascriptInterface
    public boolean userIsLoggedIn() {
        try {
            // Any exception while checking the profile is treated as logged out.
            UserProfileStore profileStore = UserProfileStore.getInstance();
            return profileStore.hasProfile(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void userLogin() {
        // Pauses the web fragment when hosted in CommonWebViewActivity; in any other context this
        // does nothing.
        if (mContext instanceof CommonWebViewActivity) {
            ((CommonWebViewActivity) mContext).pauseWebFragment();
        }
    }

    @JavascriptInterface
    public void userLogout() {
        // Resumes the web fragment when hosted in CommonWebViewActivity; in any other context this
        // does nothing.
        if (mContext instanceof CommonWebViewActivity) {
            ((CommonWebViewActivity) mContext).resumeWebFragment();
        }
    }
}
