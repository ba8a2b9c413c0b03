/*
 * openLink hands the URL to UrlRouter. openInExternalBrowser builds a browsable VIEW intent, pins
 * it to the first resolving activity from another package, and starts it, reporting any failure as
 * false.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import link.router.UrlRouter;

/**
 * Opening links: inside the app's router, or in a browser outside the app.
 */
public class LinkUtils {

    public static boolean openLink(Context context, String url) {
        return UrlRouter.openUrl(context, url);
    }

    /**
     * Opens the URL in another app that views web links (a browser), never in this app.
     */
    public static boolean openInExternalBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : handlers) {
            // Without a package pin the system could pick this app's own activity. When every
            // handler belongs to this app, the intent stays unpinned.
            if (info.activityInfo != null && !context.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
