package link.router;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.util2.MarketLauncher;

public class UrlRouter {

    public static boolean openUrl(Context context, String str) {
        return openUrlWithExtras(context, str, null);
    }

    /**
     * The "logF" extra carries the caller's source. The open result is discarded.
     */
    public static void openUrlWithLog(Context context, String str, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("logF", from);
        openUrlWithExtras(context, str, bundle);
    }

    /**
     * An empty link returns false. Any Throwable while opening is swallowed and reported as false.
     */
    public static boolean openUrlWithExtras(Context context, String str, Bundle bundle) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            boolean flag = false;
            try {
                // Checked before the market test, so an https play.google.com link opens as a view
                // intent, not through MarketLauncher.
                if (LinkIntents.isNineAppsLink(str) || LinkIntents.isHttpLink(str)) {
                    flag = LinkIntents.startViewIntent(context, str, bundle);
                } else if (LinkIntents.isMarketLink(str)) {
                    MarketLauncher.openLink(context, str);
                    // A market link always counts as success once openLink returns.
                    flag = true;
                } else {
                    flag = LinkIntents.openLink(context, str, bundle);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return flag;
        }
    }
}
