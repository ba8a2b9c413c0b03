/*
 * Creates two-layer color cross-fades for loading states: the forward one goes from the
 * after_loading color to the progress-bar color, the reverse one from the progress-bar color to
 * the before_loading color.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.gamefun.apk2v.R;

public class TransitionDrawables {
    public static TransitionDrawable createForwardTransition(Context context) {
        Resources res = context.getResources();
        Drawable[] drawables = new Drawable[]{
                new ColorDrawable(res.getColor(R.color.after_loading)),
                new ColorDrawable(res.getColor(R.color.loading_progressbar))
        };

        // Layer 0 shows first and startTransition fades to layer 1; the colors are read from
        // resources on each call.
        return new TransitionDrawable(drawables);
    }

    public static TransitionDrawable createReverseTransition(Context context) {
        Resources res = context.getResources();
        Drawable[] drawables = new Drawable[]{
                new ColorDrawable(res.getColor(R.color.loading_progressbar)),
                new ColorDrawable(res.getColor(R.color.before_loading))
        };

        return new TransitionDrawable(drawables);
    }
}
