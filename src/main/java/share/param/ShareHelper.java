/*
 * Static entry points for sharing. Most pack share data into Bundle extras and start ShareActivity
 * or AppSharingActivity, or send a share intent straight to a target package. When the target app
 * is missing, Facebook and Twitter shares fall back to their web share pages in a WebView
 * activity, and other targets get a dialog offering to download the app. Other helpers edit share
 * URLs, build sticker text, open a fixed Facebook page, and cache the image behind an async share
 * in preferences from a worker thread.
 */
package share.param;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import app.share.constant.ShareConstants;
import app.core2.AppPrefKeys;
import app.core2.WorkerThread;
import app.util2.LogUtils;
import app.storage.prefs.PackageUtils;
import app.storage.prefs.PrefUtils;
import app.download.manager.DownloadManager2;
import app.scan.DownloadScanner;
import app.stat2.StatisticsManager;
import app.dialog2.ConfirmDialog;
import app.util2.AppInstallHelper;
import app.util2.LinkUtils;
import app.util2.SystemUtils;
import app.util2.ToastUtils;
import app.util2.UriUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.ShareWebviewActivity;
import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.activity.AppSharingActivity;
import com.mobile.indiapp.biz.share.activity.ShareActivity;
import app.util2.FileUtils2;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ShareHelper {
    /**
     * Replaces every occurrence of "ID" in url with value; for example, value "42" and url
     * "a/ID/b" give "a/42/b". If either argument is empty, the result is "".
     */
    public static String replaceId(String value, String url) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("ID", value);
    }

    /**
     * Adds from as an f query parameter, using "&" when url already contains "?": "a?x=1" with
     * "home" becomes "a?x=1&f=home", while "a" becomes "a?f=home". An empty from returns url
     * unchanged, and an empty url returns "".
     */
    public static String appendFrom(String url, String from) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        
        if (!TextUtils.isEmpty(from)) {
            if (url.contains("?")) {
                url = url + "&f=" + from;
            } else {
                url = url + "?" + "f=" + from;
            }
        }
        
        return url;
    }

    /**
     * Hands a local image path, its network URL and share labels to ShareActivity as extras. No
     * FLAG_ACTIVITY_NEW_TASK is added here, so the context is expected to be an Activity.
     */
    public static void startShareActivityWithImage(Context mActivity,
            String imagePath, String entrance, String shareFrom, String shareType,
            String resourceType, String netImagePath) {
        Bundle shareBundle = new Bundle();
        shareBundle.putString(ShareConstants.shareEntranceParam, entrance);
        shareBundle.putString("share_image_path",  imagePath);
        shareBundle.putString("share_from_type", shareFrom);
        shareBundle.putString(ShareActivity.KEY_SHARE_TYPE, shareType);
        shareBundle.putString("share_resource_type", resourceType);
        shareBundle.putString("share_net_image_path", netImagePath);

        Intent intent = new Intent();
        intent.putExtras(shareBundle);
        intent.setClass(mActivity, ShareActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Same launch as above, but ShareActivity receives only the entrance and a URL to share.
     */
    public static void startShareActivity(Context mActivity, String shareUrl, String entrance) {
        Bundle shareBundle = new Bundle();
        shareBundle.putString(ShareConstants.shareEntranceParam,entrance);
        shareBundle.putString(ShareActivity.SHARE_URL, shareUrl);

        Intent intent = new Intent();
        intent.putExtras(shareBundle);
        intent.setClass(mActivity, ShareActivity.class);
        mActivity.startActivity(intent);
    }

    public static void shareFileWithDetails(String imageOrApkFilePath,
                                            Context context,
                                            String entrance,
                                            String shareFrom,
                                            String shareType,
                                            String resourceType,
                                            AppDetails appDetails) {
        Bundle shareBundle = new Bundle();
        shareBundle.putString(ShareConstants.shareEntranceParam, entrance);

        // A case-sensitive ".apk" suffix check picks the extra. An APK path also adds the app name
        // parsed from the file when parsing succeeds; any other path is sent as an image.
        if (imageOrApkFilePath.endsWith(".apk")) {
            shareBundle.putString("share_apk_path", imageOrApkFilePath);

            ApkInfo apkInfo = AppInstallHelper.parseApkInfo(context, imageOrApkFilePath);
            if (apkInfo != null) {
                shareBundle.putString("share_apk_name", apkInfo.appName);
            }
        } else {
            shareBundle.putString("share_image_path", imageOrApkFilePath);
        }
        shareBundle.putString("share_from_type", shareFrom);
        shareBundle.putString(ShareActivity.KEY_SHARE_TYPE, shareType);
        shareBundle.putString("share_resource_type", resourceType);
        shareBundle.putParcelable("share_app_detail", appDetails);

        Intent intent = new Intent();
        intent.putExtras(shareBundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    public static void shareToApp(Context mContext, String content, String pkg, final String appName) {
        // Three outcomes: an installed pkg receives a plain-text ACTION_SEND limited to that
        // package; Facebook and Twitter without their apps open a web share page; any other
        // missing app shows the download dialog.
        if(PackageUtils.hasPackage(mContext,pkg)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                // FLAG_ACTIVITY_NEW_TASK lets mContext be a non-Activity context.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.setPackage(pkg);
                mContext.startActivity(shareIntent);
            } catch (Exception e) {
                LogUtils.logError("Can't not start share :" + e.getMessage());
            }

        } else if (pkg.equalsIgnoreCase("com.facebook.katana")) {
            // Facebook
            openWebShare(mContext,"https://www.facebook.com/sharer/sharer.php?u=",content);
        } else if(pkg.equalsIgnoreCase("com.twitter.android")) {
            // Twitter
            openWebShare(mContext,"https://twitter.com/intent/tweet?text=",content);
        } else {
            showNoAppDialog(mContext, pkg,appName);
        }
    }

    public static void shareImageToApp(Context mContext, String content, String pkg, final String appName, String imagePath) {
        // Empty content stops the share before any package check, so not even the web fallback
        // runs.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (PackageUtils.hasPackage(mContext, pkg)) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                File imageFile = new File(imagePath);
                // The image file is turned into a content Uri through UriUtils before it is
                // attached as EXTRA_STREAM.
                Uri imageUri = UriUtils.fileToUri(mContext, imageFile);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.putExtra(Intent.EXTRA_TITLE, content);
                shareIntent.setPackage(pkg);
                mContext.startActivity(shareIntent);
            } catch (Exception e) {
                LogUtils.logError("Can't not start share :" + e.getMessage());
            }

        } else if (pkg.equalsIgnoreCase("com.facebook.katana")) {
            // Facebook
            openWebShare(mContext, "https://www.facebook.com/sharer/sharer.php?u=", content);
        } else if(pkg.equalsIgnoreCase("com.twitter.android")) {
            // Twitter
            openWebShare(mContext, "https://twitter.com/intent/tweet?text=", content);
        } else {
            // Unlike in shareToApp, the dialog is shown only while the context's activity is
            // alive.
            if (SystemUtils.isActivityAlive(mContext)) {
                showNoAppDialog(mContext, pkg, appName);
            }
        }
    }

    /**
     * 如果未安装应用就跳转至WebView URL直接分享
     *
     * @param mContext
     * @param url 访问网址
     * @param content 待分享内容
     */
    public static void openWebShare(Context mContext, String url, String content) {
        int startindex = content.indexOf("http://");
        startindex = -1 == startindex ? content.indexOf("https://") : startindex;
        content = -1 == startindex ? content : content.substring(startindex);
        // The one-argument URLEncoder.encode uses the platform default charset; the encoded text
        // is appended to the share page prefix.
        url += URLEncoder.encode(content);

        // On API 10 and lower, the page opens in an external browser instead of
        // ShareWebviewActivity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            LinkUtils.openInExternalBrowser(mContext, url);
            return;
        }

        Intent mIntent = new Intent(mContext, ShareWebviewActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mIntent.putExtra("url", url);
        mContext.startActivity(mIntent);
    }

    public static void showNoAppDialog(final Context context, final String packageName, final String appName) {
        final Resources resources = context.getResources();
        // The dialog_not_app_content string is formatted with appName as its argument.
        String content = String.format(resources.getString(R.string.dialog_not_app_content),appName);
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setTitle(content);

        dialog.setNegativeText(context.getString(R.string.download));
        dialog.showWithListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
            }

            // Only the negative button, labelled with the download string, does anything: it
            // closes the dialog, shows a toast and asks DownloadScanner to fetch packageName. The
            // positive button does nothing.
            @Override
            public void onNegativeClick(View v) {
                dialog.dismiss();
                ToastUtils.showToastAsync(String.format(resources.getString(R.string.share_no_app_downloading_tips),appName));
                DownloadScanner.getInstance().fetchApp(packageName);
            }
        });
    }

    /**
     * Returns "" for an empty package name; otherwise returns the sticker_share_from text, a space
     * and the package name.
     */
    public static String getStickerShareText(Context context, String pkgName){
        String result = "";
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        result = context.getResources().getString(R.string.sticker_share_from);
        result = result + " " + pkgName;
        return result;
    }

    public static void openFacebookPage(Context context) {
        // The click is reported to statistics before any navigation.
        StatisticsManager.getInstance().reportEvent("10001", "178_3_2_0_2");
        if (PackageUtils.hasPackage(context, "com.facebook.katana")) {
            String facebookUrl;
            // The page depends only on the default locale's country: "ID" selects one page, and
            // every other country selects the second.
            String countryCode = Locale.getDefault().getCountry();

            if ("ID".equalsIgnoreCase(countryCode)) {
                facebookUrl = "fb://page/100000000000001";
            } else {
                facebookUrl = "fb://page/100000000000002";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
            try {
                // When no activity resolves the deep link, nothing opens; only an exception from
                // startActivity falls back to the web page.
                if (isIntentResolvable(context, intent)) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openFacebookFallback(context);
            }
        } else {
            openFacebookFallback(context);
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES).size() > 0;
    }

    /**
     * Web fallback that uses the same country rule as openFacebookPage and opens through
     * LinkUtils.
     */
    public static void openFacebookFallback(Context context) {
        String countryCode = Locale.getDefault().getCountry();
        String facebookUrl;
        if ("ID".equalsIgnoreCase(countryCode)) {
            facebookUrl = "https://www.facebook.com/pages/SampleStore/100000000000001?isBrowser=1";
        } else {
            facebookUrl = "https://www.facebook.com/pages/SampleStore/100000000000002?isBrowser=1";
        }
        LinkUtils.openLink(context, facebookUrl);
    }

    public static void openSharingActivity(Context context, String imagePath, String imageUrl,
                                          String homeUrl, String logF, String urlArrays, boolean asyncLoadImage) {
        Intent activityIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("key_share_image_path", imagePath);
        bundle.putString("key_share_image_url", imageUrl);
        bundle.putString("key_share_home_url", homeUrl);
        bundle.putBoolean("key_force_async_image", asyncLoadImage);
        // key_share_url_arrays is added only for non-empty input, so its absence stands for an
        // empty value.
        if (!TextUtils.isEmpty(urlArrays)) {
            bundle.putString("key_share_url_arrays", urlArrays);
        }
        bundle.putString("logF", logF);
        // FLAG_ACTIVITY_NEW_TASK allows launching from a non-Activity context.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.setClass(context, AppSharingActivity.class);
        activityIntent.putExtras(bundle);
        context.startActivity(activityIntent);
    }

    public static void shareWithDefaults(Context context, String imagePath,
                                         String imageUrl, String homeUrl,
                                         String logF) {
        // Passes an empty URL list, which openSharingActivity leaves out, and does not force an
        // async image load.
        openSharingActivity(context, imagePath, imageUrl, homeUrl, logF, "", false);
    }

    public static void shareAndCache(final Context context, String imagePath,
                                      final String imageUrl, String homeUrl,
                                      String logF, String urlArrays,
                                      boolean asyncLoadImage) {
        openSharingActivity(context, imagePath, imageUrl, homeUrl, logF, urlArrays, asyncLoadImage);

        // The image URL is saved right away, but its local path is saved later by the worker task,
        // so a reader may find the URL before the path.
        PrefUtils.putString(context, AppPrefKeys.shareAsyncImageUrl, imageUrl);

        WorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                String cachedFilePath = null;

                // A completed download for the same URL is reused. Otherwise Glide downloads the
                // image, blocking this worker thread, and the result is copied to a ".png" file
                // beside it.
                DownloadTaskInfo image2ShareDownloadTask = DownloadManager2.getInstance().findTask(imageUrl);
                if (image2ShareDownloadTask != null && image2ShareDownloadTask.isCompleted()) {
                    cachedFilePath = image2ShareDownloadTask.getLocalPath();
                } else {
                    Future fileFuture = Glide.with(context).download(imageUrl).submit();
                    try {
                        File file = (File) fileFuture.get();
                        if (file != null) {
                            if (FileUtils2.copyFile(file.getPath(), file.getPath() + ".png")) {
                                cachedFilePath = file.getPath() + ".png";
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                // The path preference is written only when a file actually exists there; on
                // failure, any earlier value is kept.
                if (!TextUtils.isEmpty(cachedFilePath)) {
                    File file = new File(cachedFilePath);
                    if (file.exists()) {
                        PrefUtils.putString(context, AppPrefKeys.shareAsyncImagePath, cachedFilePath);
                    }
                }
            }
        });
    }

    /**
     * @param context
     * @param imageUrl 故事分享时使用的图片
     * @param logF     统计log地址
     */
    public static void startStoryShare(Context context, final String imageUrl, String logF, String storyShareImgResourceName) {
        Intent activityIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_STORY_SHARE_IMG_RESOURCE_NAME", storyShareImgResourceName);
        bundle.putString("key_share_image_url", imageUrl);
        // The image URL doubles as the home URL, and KEY_FROM_STORY marks the launch as a story
        // share.
        bundle.putString("key_share_home_url", imageUrl);
        bundle.putBoolean("KEY_FROM_STORY", true);
        bundle.putString("logF", logF);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.setClass(context, AppSharingActivity.class);
        activityIntent.putExtras(bundle);
        context.startActivity(activityIntent);
    }
}
