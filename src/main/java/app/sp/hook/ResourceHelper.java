package app.sp.hook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mobile.indiapp.common.NineAppsApplication;

import b.h.e.a_2;
import h.z.c.r;

import java.util.Arrays;

/**
 * Every lookup uses the application context from NineAppsApplication, so callers need no context
 * of their own.
 */
public final class ResourceHelper {

    /**
     * args become the format arguments of string resource id.
     */
    public static final String getString2(int id, Object...args) {
        r.d(args, "args");
        Context context = NineAppsApplication.getContext();
        r.a(context, "NineAppsApplication.getContext()");
        Resources resources = context.getResources();
        String string = resources.getString(id, Arrays.copyOf(args, args.length));
        r.a(string, "NineAppsApplication.getC…s.getString(resId, *args)");
        return string;
    }

    /**
     * Resolved through a_2 with the application context, not an Activity.
     */
    public static final Drawable getDrawable(int $this$getDrawable) {
        return a_2.c(NineAppsApplication.getContext(), $this$getDrawable);
    }

    public static final String getStringById(int $this$getStringById) {
        Context context = NineAppsApplication.getContext();
        r.a(context, "NineAppsApplication.getContext()");
        Resources resources = context.getResources();
        String string = resources.getString($this$getStringById);
        r.a(string, "NineAppsApplication.getC…esources.getString(resId)");
        return string;
    }

    /**
     * Resolved through a_2 with the application context, not an Activity.
     */
    public static final int getColor(int $this$getColor) {
        int color = a_2.a(NineAppsApplication.getContext(), $this$getColor);
        return color;
    }
}
