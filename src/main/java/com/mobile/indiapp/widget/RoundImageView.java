/*
 * Draws an ImageView clipped to a rounded rectangle whose radius comes from the round_radius
 * attribute, defaulting to 6 dp. Each onDraw builds the clip path from the current size, fills the
 * clip with backgroundColor, lets ImageView draw the image inside it, and restores the canvas. On
 * API 11 to 17, where hardware canvases lack clipPath, the view switches to a software layer when
 * attached.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.storage.prefs.ScreenUtils;

import com.mobile.indiapp.R;

public class RoundImageView extends ImageView {

    public int backgroundColor;
    /**
     * This 6.0f is replaced in the constructor by the attribute value, or by 6 dp converted to
     * pixels.
     */
    public float roundRadius = 6.0f;
    public Path clipPath = new Path();
    public RectF bounds = new RectF();
    public PaintFlagsDrawFilter drawFilter;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        roundRadius = array.getDimensionPixelSize(R.styleable.RoundImageView_round_radius,
                ScreenUtils.dp2px(context, 6.0f));
        array.recycle();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CCW);
        int count = canvas.save();
        // The filter adds anti-aliasing to the paints used while drawing through this canvas.
        canvas.setDrawFilter(drawFilter);
        try {
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            // hardware canvas without clipPath support: retry in software
            try {
                // The new layer type takes effect from the next frame. If clipping this canvas
                // fails again, the exception is swallowed and this frame draws unclipped.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                canvas.clipPath(clipPath);
            } catch (RuntimeException ee) {
            }
        }
        // backgroundColor is 0 unless assigned, and drawing color 0 leaves the canvas unchanged.
        canvas.drawColor(backgroundColor);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
