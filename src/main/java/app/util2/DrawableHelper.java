/*
 * Loads drawable resources from the application context without letting load errors escape, and
 * sets them on an ImageView with one optional fallback resource.
 */
package app.util2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mobile.indiapp.common.NineAppsApplication;

public class DrawableHelper {
    public static void setImageWithFallback(ImageView image, int resId, int fallbackResId) {
        Drawable drawable = loadDrawable(resId);
        // The fallback is tried only when the first load failed and fallbackResId is positive; if
        // both fail, the ImageView keeps its current image.
        if(drawable == null && fallbackResId > 0) {
            drawable = loadDrawable(fallbackResId);
        }
        if(drawable != null) {
            image.setImageDrawable(drawable);
        }
    }

    public static Drawable loadDrawable(int resId) {
        Drawable drawable = null;

        try {
            drawable = NineAppsApplication.getContext().getResources().getDrawable(resId);
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                NineAppsApplication.onOutOfMemory();
            }
        }

        return drawable;
    }
}
