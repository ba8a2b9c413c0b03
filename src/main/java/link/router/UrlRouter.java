/*
 * Routes a URL to a launcher by kind: nineapps and http(s) links go to startViewIntent, market
 * links go to MarketLauncher, and anything else goes to the package-aware openLink.
 */
package link.router;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.util2.MarketLauncher;

public class UrlRouter {

    public static boolean openUrl(Context context, String url) {
        return openUrlWithExtras(context, url, null);
    }

    public static void openUrlWithLog(Context context, String url, String from) {
        Bundle bundle = new Bundle();
        // The caller's source goes in the logF extra, and the launch result is discarded.
        bundle.putString("logF", from);
        openUrlWithExtras(context, url, bundle);
    }

    public static boolean openUrlWithExtras(Context context, String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            boolean flag = false;
            try {
                // Order matters: an https play.google.com link matches isHttpLink first, so it
                // opens as a view intent and never reaches MarketLauncher.
                if (LinkIntents.isNineAppsLink(url) || LinkIntents.isHttpLink(url)) {
                    flag = LinkIntents.startViewIntent(context, url, bundle);
                } else if (LinkIntents.isMarketLink(url)) {
                    MarketLauncher.openLink(context, url);
                    flag = true;
                } else {
                    flag = LinkIntents.openLink(context, url, bundle);
                }
            } catch (Throwable throwable) {
                // A throw happens before flag is assigned, so any error, including one from
                // MarketLauncher, leaves the result false.
                throwable.printStackTrace();
            }
            return flag;
        }
    }
}
