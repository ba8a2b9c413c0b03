/*
 * Draws a round progress badge whose preferred size comes from a fixed radius. The constructor
 * sets up the four paints once. updateProgress clamps and stores the value and the text, recolours
 * the arc and asks for a redraw. onDraw then paints the disc, the track ring, the arc and the
 * centred text from that state, using the view's actual size rather than the radius.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Round progress badge: a filled disc, a track ring, an arc for the percentage from the top,
 * clockwise, and a text in the middle.
 */
public class ArcProgress extends View {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    /**
     * Used only as the preferred size in onMeasure; drawing works from the laid-out width and
     * height, so a parent that forces another size changes the badge.
     */
    public final int radius;
    public final int strokeWidth;
    public int progress;
    public String text = "";

    public ArcProgress(Context context, int backgroundColor, int progressColor, int trackColor,
                       int radius, int textSize, int strokeWidth, int textColor) {
        super(context);
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        fillPaint.setColor(backgroundColor);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(progressColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * progress 0..100 (clamped), shown as the arc in color, with text in the middle.
     */
    public void updateProgress(int progress, String text, int color) {
        // Out-of-range values are pinned to the ends, e.g. 130 becomes 100 (full circle) and -5
        // becomes 0 (no arc).
        this.progress = Math.max(0, Math.min(100, progress));
        this.text = text == null ? "" : text;
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers the full diameter; resolveSize still lets an exact or at-most spec from the
        // parent override it.
        int size = 2 * radius;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side keeps the disc inside non-square views, e.g. 100x80 gives r 40.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, fillPaint);
        // Inset by half the stroke so the ring's outer edge meets the disc edge, e.g. r 40 and
        // stroke 6 give a ring radius of 37.
        float ring = r - strokeWidth / 2f;
        canvas.drawCircle(cx, cy, ring, trackPaint);
        arcBounds.set(cx - ring, cy - ring, cx + ring, cy + ring);
        // -90 degrees starts the arc at twelve o'clock and positive sweeps run clockwise, e.g.
        // progress 25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(arcBounds, -90, 360f * progress / 100f, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs sit centred on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
