/*
 * Looks up strings, drawables and colors by resource id through the application context from
 * NineAppsApplication, so callers need no Context of their own. The string getters run Kotlin null
 * checks that throw if that context or the string they look up is null.
 */
package app.sp.hook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mobile.indiapp.common.NineAppsApplication;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ResourceHelper {

    /**
     * Fills the string resource's format specifiers from args in order, as String.format does; for
     * a resource whose text holds %1$d, passing 7 puts 7 in that place.
     */
    public static final String getFormattedString(int id, Object...args) {
        Intrinsics.checkNotNullParameter(args, "args");
        Context context = NineAppsApplication.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "NineAppsApplication.getContext()");
        Resources resources = context.getResources();
        String string = resources.getString(id, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(string, "NineAppsApplication.getC…s.getString(resId, *args)");
        return string;
    }

    /**
     * Resolved through ContextCompat with the application context, not an Activity.
     */
    public static final Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(NineAppsApplication.getContext(), resId);
    }

    /**
     * Returns the resource text with no formatting applied, so any format specifiers stay as
     * literal text.
     */
    public static final String getStringById(int resId) {
        Context context = NineAppsApplication.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "NineAppsApplication.getContext()");
        Resources resources = context.getResources();
        String string = resources.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "NineAppsApplication.getC…esources.getString(resId)");
        return string;
    }

    /**
     * Resolved through ContextCompat with the application context, not an Activity.
     */
    public static final int getColor(int resId) {
        return ContextCompat.getColor(NineAppsApplication.getContext(), resId);
    }
}
