/*
 * Opens a market link by posting a Runnable to WorkerThread and choosing the target from the link
 * and the device. URLs that LinkIntents does not accept as market links are ignored. When the Play
 * Store is installed, a link with a valid parsed id opens there, and one without a valid id opens
 * MainActivity instead. Without the Play Store, the URL is handed to this app's own package.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core2.WorkerThread;
import app.storage.prefs.PackageUtils;
import link.router.LinkIntents;

import com.mobile.indiapp.activity.MainActivity;

public final class MarketLauncher {
    public static void openLink(final Context context, final String url) {
        WorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                if (LinkIntents.isMarketLink(url)) {
                    final String id = LinkParser.parseId(url);
                    if (PackageUtils.isPlayStoreInstalled(context)) {
                        if (!LinkParser.isValidId(id)) {
                            final Intent mainIntent = new Intent(context, MainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is set on every launch because the given
                            // Context need not be an Activity, and Android requires the flag to
                            // start an activity from a non-Activity context.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mainIntent);
                        } else {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Limiting the intent to the Play Store package keeps other apps that
                            // handle the URL from being offered.
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        }
                    } else {
                        final Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        // This intent carries no action and is limited to this app's package, so
                        // only this app's own components can receive the URL.
                        intent.setPackage(context.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }
}
