package app.image.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import app.util2.BitmapUtils;

/**
 * Launcher icons of installed apps as bitmaps, kept in memory (the last 40).
 */
public class AppIconCache {

    private static final LruCache<String, Bitmap> icons = new LruCache<>(40);

    /**
     * The app's icon; null when the package is not installed.
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        Bitmap icon = icons.get(packageName);
        if (icon != null && !icon.isRecycled()) {
            return icon;
        }
        try {
            icon = BitmapUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (icon != null) {
            icons.put(packageName, icon);
        }
        return icon;
    }
}
