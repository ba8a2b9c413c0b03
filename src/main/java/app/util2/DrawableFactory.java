/*
 * Builds drawables in code: filled or stroked rounded rectangles, gradients, sized shapes, state
 * lists, tinted wrappers and resized layers. Each factory method returns a new drawable, except
 * getCachedDrawable. That method shares instances through a static map of weak references keyed by
 * resource id.
 */
package app.util2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.ui.widget.StateColorDrawable;

import com.mobile.indiapp.common.NineAppsApplication;

import java.lang.ref.WeakReference;

public class DrawableFactory {

    /**
     * Weak references let drawables that nobody uses be collected; a cleared entry is reloaded and
     * replaced on the next lookup.
     */
    public static SparseArray<WeakReference<Drawable>> drawableCache = new SparseArray<>();

    public static Drawable createRoundRect(int color, float cornerRadius) {
        ShapeDrawable drawable = new ShapeDrawable();
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // slots get the same value.
        float[] outerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        drawable.setShape(new RoundRectShape(outerRadii, new RectF(), null));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        // Left and right padding equal to the radius keep content clear of the rounded ends; the
        // int cast drops any fraction.
        drawable.setPadding((int) cornerRadius, 0, (int) cornerRadius, 0);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * StateListDrawable is a {@link android.graphics.drawable.Drawable} can represent different graphics for different states of a view.
     * The appropriate graphics is selected based on the current state.
     */
    public static StateListDrawable createStateDrawable(Drawable defaultDrawable, Drawable selectedDrawable) {
        // StateListDrawable uses the first entry whose states all match the view. So the combined
        // states are added first and the empty set last, as a catch-all. Example: an enabled,
        // selected view that is neither focused nor pressed misses the first three entries,
        // matches state_selected and gets selectedDrawable.
        StateListDrawable drawable = new StateListDrawable();
        //This state is "selected & focused & enabled"
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_selected}, selectedDrawable);
        //This state is "selected & pressed & enabled"
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled, android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        // This entry must stay after the single selected, focused and pressed entries. Nearly
        // every view is enabled, so those entries would otherwise never be reached.
        drawable.addState(new int[]{android.R.attr.state_enabled}, defaultDrawable);
        drawable.addState(new int[]{}, defaultDrawable);
        return drawable;
    }

    public static Drawable createRoundRectCorners(int color, float[] cornerRadius) {
        ShapeDrawable drawable = new ShapeDrawable();
        // cornerRadius needs at least four entries, in the order top-left, top-right,
        // bottom-right, bottom-left; each one becomes both the x and the y radius of its corner.
        float[] outerRadii = new float[]{cornerRadius[0], cornerRadius[0], cornerRadius[1], cornerRadius[1],
                cornerRadius[2], cornerRadius[2], cornerRadius[3], cornerRadius[3]};
        drawable.setShape(new RoundRectShape(outerRadii, new RectF(), null));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static Drawable createStrokedRect(int fillColor, float cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createSolidRect(int fillColor, final int width, final int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The size becomes the drawable's intrinsic width and height, which is used when a view
        // wraps its content.
        drawable.setSize(width, height);
        return drawable;
    }

    public static StateColorDrawable loadWrappedDrawable(Context context, int resourceId, int[] disabledTint, int[] filteredTint) {
        try {
            // An IllegalStateException while loading becomes a null return, the same result
            // wrapDrawable gives for a missing drawable.
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            return wrapDrawable(drawable, disabledTint, filteredTint);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static StateColorDrawable wrapDrawable(Drawable drawable, int[] disabledTint, int[] filteredTint) {
        // Null in gives null out, so loadWrappedDrawable can pass the result of getDrawable
        // straight through.
        if (drawable == null) {
            return null;
        }
        StateColorDrawable scd = new StateColorDrawable(drawable, disabledTint, filteredTint);
        return scd;
    }

    public static Drawable createGradient(int startColor, int endColor) {
        // The colours run from startColor at the top to endColor at the bottom.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    public static Drawable getCachedDrawable(int resId) {
        WeakReference<Drawable> weakDrawable = drawableCache.get(resId);
        Drawable drawable = null;
        if (weakDrawable != null) {
            drawable = weakDrawable.get();
        }
        // This branch runs both when there is no entry and when the referenced drawable has been
        // collected.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(NineAppsApplication.getContext(), resId);
            drawableCache.put(resId, new WeakReference<>(drawable));
        }
        // While this drawable stays reachable, every caller gets the same instance, so changes to
        // its bounds, alpha or tint are seen by all holders.
        return drawable;
    }

    /**
     * A shape (GradientDrawable.RECTANGLE, OVAL, ...) of one colour, size x size.
     */
    public static Drawable create(int color, int size, int shape) {
        GradientDrawable drawable = new GradientDrawable();
        // shape is a GradientDrawable constant such as RECTANGLE or OVAL.
        drawable.setShape(shape);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * The drawable shown size pixels wide; with keepRatio 1 its height follows its aspect ratio,
     * otherwise it is square.
     */
    public static Drawable scaleDrawable(Drawable source, int size, int keepRatio) {
        if (source == null) {
            return null;
        }
        int w = source.getIntrinsicWidth();
        int h = source.getIntrinsicHeight();
        // Example: a 200x100 source with size 50 and keepRatio 1 gives round(50 * 100 / 200) = 25.
        // A source without a positive intrinsic size, or any keepRatio other than 1, gets a square
        // of side size.
        int height = keepRatio == 1 && w > 0 && h > 0 ? Math.round(size * (float) h / w) : size;
        // Wrapping the source as layer 0 of a one-layer LayerDrawable lets that layer carry the
        // requested width and height.
        android.graphics.drawable.LayerDrawable layer = new android.graphics.drawable.LayerDrawable(new Drawable[]{source});
        layer.setLayerSize(0, size, height);
        return layer;
    }
}
