/*
 * Draws a 270-degree arc whose start angle is read from the clock, so it completes one turn each
 * second. While the view is visible, every draw requests the next animation frame, which keeps it
 * spinning without an animator. Stroke and bounds are worked out again on each draw from the
 * current size.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner of the progress dialogs: a turning arc in one colour.
 */
public class ProgressDialogView extends View {
    private static final long TURN_MS = 1000;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public ProgressDialogView(Context context) {
        this(context, null);
    }

    public ProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side but at least 2 px, e.g. a 48 px view gets 4
        // px.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        // Insetting by a full stroke keeps the stroke and its round caps inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Milliseconds into the current turn scaled to degrees, e.g. 250 ms gives 90.
        float start = (System.currentTimeMillis() % TURN_MS) * 360f / TURN_MS;
        canvas.drawArc(bounds, start, 270, false, paint);
        // Once the view is hidden, no further frames are requested and the loop stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
