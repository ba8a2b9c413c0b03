/*
 * Parses the APK through PackageManager, points the parsed application info at the file so its
 * resources can be read, and turns the icon drawable into a bitmap; any failure gives null.
 */
package app.storage.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Reads the icon of an APK file that is not installed (a finished download).
 */
public class ArchiveIconUtils {

    /** The archive's app icon, or null when the file is not a readable APK. */
    public static Bitmap getArchiveIcon(Context context, String apkPath) {
        if (context == null || apkPath == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // An archive's parsed info has no source paths set, and loadIcon reads resources
            // through them; without these two lines the system's default icon comes back instead
            // of the APK's.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            Drawable icon = appInfo.loadIcon(pm);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // A drawable with no intrinsic size reports -1; the max keeps the bitmap at least 1x1,
            // since createBitmap rejects a zero or negative size.
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
