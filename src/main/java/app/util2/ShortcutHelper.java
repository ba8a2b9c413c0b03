/*
 * Each public method builds an intent and an icon and ends in pin, which asks the launcher to pin
 * a shortcut. The add methods only delegate to the matching create method. The result tells
 * whether the pin request was made, not whether the user accepted it.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.mobile.indiapp.activity.ShortCutHandlerActivity;

/**
 * Home-screen shortcuts, pinned through the launcher (ShortcutManagerCompat).
 */
public class ShortcutHelper {

    /**
     * A shortcut that starts the given intent.
     */
    public static boolean createShortcut(Intent intent, String name, Context context, int iconRes) {
        return pin(context, name, intent, IconCompat.createWithResource(context, iconRes));
    }

    public static boolean addShortcutWithIntent(Intent intent, String name, Context context, int iconRes) {
        return createShortcut(intent, name, context, iconRes);
    }

    /**
     * A shortcut that starts one of this app's activities, as the launcher would.
     */
    public static boolean createShortcut(Context context, String name, int iconRes, Class<?> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, activity);
        return createShortcut(intent, name, context, iconRes);
    }

    public static boolean addShortcut(Context context, String name, int iconRes, Class<?> activity) {
        return createShortcut(context, name, iconRes, activity);
    }

    /**
     * A shortcut for a downloaded app: ShortCutHandlerActivity opens the app once installed, else
     * installs the downloaded apk, else opens the main screen.
     */
    public static boolean createShortcut(Context context, String name, Bitmap icon, String packageName, String apkPath) {
        // A download shortcut needs a package and a bitmap icon. apkPath is not checked and is
        // passed on as is.
        if (TextUtils.isEmpty(packageName) || icon == null) {
            return false;
        }
        Intent intent = new Intent(context, ShortCutHandlerActivity.class);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("APK_PATH", apkPath);
        intent.putExtra("APP_NAME", name);
        return pin(context, name, intent, IconCompat.createWithBitmap(icon));
    }

    private static boolean pin(Context context, String name, Intent intent, IconCompat icon) {
        // Returns false early when the launcher cannot pin shortcuts, so requestPinShortcut is
        // only called where it is supported.
        if (context == null || intent == null || TextUtils.isEmpty(name)
                || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        // Shortcut intents must carry an action. An action-less intent, such as the one built for
        // downloads, gets ACTION_VIEW.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        // The id comes from the label, so two shortcuts with the same name share one id. For
        // example, the name "Games" gives "shortcut_Games" for both, and the launcher does not see
        // them as distinct.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "shortcut_" + name)
                .setShortLabel(name)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        // With a null callback, the app gets no notice of whether the user placed the shortcut.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
