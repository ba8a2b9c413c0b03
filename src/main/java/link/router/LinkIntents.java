/*
 * Helpers that classify link strings by scheme or host, build internal nineapps links, and launch
 * links as ACTION_VIEW intents. openLinkWithPackage adds source extras, and when no activity
 * resolves the link it falls back to launching a package by name. startViewIntent gates the
 * publish-album link on a stored user profile and keeps nineapps links inside this app's own
 * package. Both end in startIntent, which turns launch failures into false instead of throwing.
 */
package link.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import album.detail.LoginDialog;
import app.album.local.UserProfileStore;
import app.util2.AppUtils;
import app.util2.ChannelUtils;
import app.util2.ListUtils;

import java.util.List;

public class LinkIntents {

    /**
     * 尝试打开链接
     *
     * @param context Context
     * @param link    Link
     * @return 是否成功
     */
    public static boolean openLink(Context context, String link, Bundle bundle) {
        // No target package is given, so any installed app may resolve the link.
        return openLinkWithPackage(context, link, null, bundle);
    }

    public static boolean startViewIntent(Context context, String link, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);

        // 发布专辑的处理
        if (isPublishAlbumLink(uri)) {
            if (!UserProfileStore.getInstance().hasProfile(context)) {
                if (context instanceof FragmentActivity) {
                    LoginDialog.showLoginDialogWithSource(context, 0);
                    return true;
                } else {
                    return false;
                }
            }

        }

        intent.setData(uri);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The scheme is compared case-sensitively, and setPackage keeps the intent inside this
        // app.
        if (uri.getScheme().equals("nineapps")) {
            intent.setPackage(context.getPackageName());
        }

        // startActivity from a non-Activity context needs NEW_TASK; without it the launch throws,
        // which startIntent would report as false.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startIntent(context, intent);
    }

    public static boolean isDetailLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)
                && ("AppDetail".equalsIgnoreCase(host)
                || "SpecialDetails".equalsIgnoreCase(host)
                || "CategoryDetails".equalsIgnoreCase(host))) {
            return true;
        }
        return false;
    }

    public static boolean isMusicListLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)
                && "MusicList".equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    public static boolean isRingtoneListLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        // Like the other host checks, the match ignores case and never looks at the scheme.
        if (!TextUtils.isEmpty(host)
                && ("RingtoneList".equalsIgnoreCase(host)
                || "RingtoneCategoryList".equalsIgnoreCase(host))
                ) {
            return true;
        }
        return false;
    }

    public static boolean isWallpaperListLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)
                && ("WallpaperList".equalsIgnoreCase(host)
                || "WallpaperFeature".equalsIgnoreCase(host)
                || "WallpaperCategory".equalsIgnoreCase(host))) {
            return true;
        }
        return false;
    }


    public static boolean isHttpLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme))) {
            return true;
        }
        return false;
    }

    public static boolean isMarketLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        // "market" must match exactly, but the play.google.com test is a plain substring search
        // over the whole link, so it also matches inside a query parameter.
        if ("market".equals(scheme) || link.contains("play.google.com")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNineAppsLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && "nineapps".equals(scheme)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSilentDownloadLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)
                && "silentDownload".equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    // 尝试通过打包方式打开页面
    public static boolean openLinkWithPackage(Context context, String link, String packageName, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        intent.setData(uri);

        // A bundle passed in by the caller is modified in place, and the two source keys below
        // overwrite any existing values.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("source_package", context.getPackageName());
        bundle.putString("source_channel", ChannelUtils.getBid());

        intent.putExtras(bundle);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // MATCH_ALL turns the platform's filtering of the results off.
        List resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (!ListUtils.isListNotEmpty(resolveInfos)) {
            if (TextUtils.isEmpty(packageName)) {
                packageName = uri.getQueryParameter("link_package");
            }
            if (!TextUtils.isEmpty(packageName)) {
                return startIntent(context, AppUtils.getLaunchIntent(context, packageName, bundle));
            }
            return false;
        }
        return startIntent(context, intent);
    }

    /**
     * 判断是否为Detail页链接
     *
     * @param link 链接
     * @return 是或否
     */
    public static boolean isAppDetailLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        // Narrower than isDetailLink: only the AppDetail host matches.
        if (!TextUtils.isEmpty(host) && "AppDetail".equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    /**
     * 判断Uri是否为空
     *
     * @param uri Uri
     * @return 是否为空
     */
    public static boolean isEmptyUri(Uri uri) {

        // A string of only whitespace also counts as empty.
        return uri == null || TextUtils.isEmpty(uri.toString().trim());
    }

    /**
     * 开启Intent
     *
     * @param context  Context
     * @param intent   Intent
     * @return true为成功启动，false为失败或者不存在
     */
    public static boolean startIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // true means only that startActivity returned; any exception it throws, such as a missing
        // activity, gives false.
        boolean result = true;
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    public static String buildAppDetailUrl(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("nineapps")
                .append("://AppDetail")
                .append("?")
                .append("id")
                .append("=")
                .append(packageName);

        return sb.toString();
    }

    public static boolean isPublishAlbumLink(Uri uri) {
        if (uri == null || uri.getHost() == null) {
            return false;
        } else {
            // The host must match "PublishAlbum" exactly, unlike the case-insensitive classifiers
            // above.
            return "PublishAlbum".equals(uri.getHost());
        }
    }

    public static String buildHomeUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("nineapps")
                .append("://Home");
        return sb.toString();
    }
}
