/*
 * Builds the locker background in steps a caller chains: fetch the wallpaper, crop it to the
 * screen, blur it, then save it as JPEG at the fixed cache path; blurWallpaper needs a non-null
 * bitmap.
 */
package c.m.a.e.i.system;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The system wallpaper cropped to the screen and blurred, for the locker background.
 */
public class WallpaperBlur {

    /**
     * Gives the same path on every call, so each save overwrites the previous blur.
     */
    public static String getWallpaperBlurPath(Context context) {
        return new File(context.getCacheDir(), "locker_wallpaper_blur.jpg").getAbsolutePath();
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The current wallpaper as a bitmap, or null; with builtIn the system default stands in for none. */
    public static Bitmap getWallpaperBitmap(Context context, boolean builtIn) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            Drawable drawable = wm.peekDrawable();
            // peekDrawable gives null when no wallpaper is set; the built-in default is fetched
            // only when the caller allows it.
            if (drawable == null && builtIn) {
                drawable = wm.getBuiltInDrawable();
            }
            // Only bitmap-backed drawables give a result; any other drawable type falls through to
            // null.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Centre crop to the screen's aspect ratio; null stays null. */
    public static Bitmap cropToScreen(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Point screen = getScreenSize(context);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (screen.x <= 0 || screen.y <= 0 || w <= 0 || h <= 0) {
            return bitmap;
        }
        int cropW = w;
        // For example, a 1080x1920 screen and a 1440x1440 wallpaper: the full width would need
        // cropH 2560, which is more than 1440, so the height is kept and cropW = 1440*1080/1920 =
        // 810, with offset (315, 0); the long cast keeps the product from overflowing an int.
        int cropH = (int) ((long) w * screen.y / screen.x);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * screen.x / screen.y);
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    /** Blurs by scaling down to an eighth and back up with filtering. */
    public static Bitmap blurWallpaper(Context context, Bitmap bitmap) {
        // Math.max keeps each side at least 1 pixel, so images under 8 pixels still scale.
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes JPEG at quality 90; try-with-resources closes the stream even when compress
            // fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
