/*
 * Draws a round badge: a filled circle, an open arc around it, a large main text, and a small pill
 * at the bottom holding a sub text and an optional icon. onDraw sets the shared bounds rect to the
 * circle, then drawBackground replaces it with the pill's rect, so the calls after it place their
 * content in the pill. The one Paint is shared, so its color and style carry from one draw call
 * into the next.
 */
package com.mobile.indiapp.appdetail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.detail.helper.GeometryUtil;

public class IndicatorView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();
    /**
     * Each constructor replaces this with 1.5dp in pixels; it is also the inset of the circle from
     * the view edges.
     */
    public int strokeWidth = 5;
    public int textSize;
    public String mainText;
    public int arcColor;
    public String subText;
    public int subTextColor;
    public int bgColor;
    public Bitmap icon;

    public IndicatorView(Context context) {
        super(context);
        strokeWidth = GeometryUtil.dpToPx(getContext(), 1.5f, TypedValue.COMPLEX_UNIT_DIP);
        textSize = GeometryUtil.dpToPx(getContext(), 9, TypedValue.COMPLEX_UNIT_SP);
        arcColor = Color.RED;
        bgColor = Color.WHITE;
        mainText = "0.0";
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = GeometryUtil.dpToPx(getContext(), 1.5f, TypedValue.COMPLEX_UNIT_DIP);
        textSize = GeometryUtil.dpToPx(getContext(), 9, TypedValue.COMPLEX_UNIT_SP);
        arcColor = Color.RED;
        bgColor = Color.WHITE;
        mainText = "0.0";
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = GeometryUtil.dpToPx(getContext(), 1.5f, TypedValue.COMPLEX_UNIT_DIP);
        textSize = GeometryUtil.dpToPx(getContext(), 9, TypedValue.COMPLEX_UNIT_SP);
        arcColor = Color.RED;
        bgColor = Color.WHITE;
        mainText = "0.0";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        strokeWidth = GeometryUtil.dpToPx(getContext(), 1.5f, TypedValue.COMPLEX_UNIT_DIP);
        textSize = GeometryUtil.dpToPx(getContext(), 9, TypedValue.COMPLEX_UNIT_SP);
        arcColor = Color.RED;
        bgColor = Color.WHITE;
        mainText = "0.0";
    }

    public final void drawProgressArc(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(arcColor);
        // Starts at 140° and sweeps 260° clockwise, ending at 40°, so the 100° gap is centered on
        // the bottom (90°), where the pill sits.
        canvas.drawArc(bounds, 140, 260, false, paint);
    }

    public final void drawCircle(Canvas canvas) {
        // Style is not set here: the first frame uses the Paint's default FILL, and on later
        // frames drawBackground has already reset it to FILL, so the circle is filled. The radius
        // uses only the width, so a square view gives a circle inside the bounds.
        paint.setColor(bgColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                bounds.width() / 2, paint);
    }

    public final void drawMainText(Canvas canvas) {
        textPaint.setTextSize(textSize * 2);
        textPaint.setColor(arcColor);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // Centers the text box vertically in bounds (metrics top and bottom are relative to the
        // baseline), then moves it up by a quarter of the text size; 9sp doubled to 18sp lifts it
        // by 4.5sp.
        float baseline = (bounds.bottom + bounds.top
                - metrics.bottom - metrics.top) / 2;
        baseline -= textPaint.getTextSize() / 4;
        canvas.drawText(mainText, bounds.centerX(), baseline, textPaint);

    }

    public final void drawBackground(Canvas canvas) {
        int width = GeometryUtil.dpToPx(getContext(), 29, TypedValue.COMPLEX_UNIT_DIP);
        float height = GeometryUtil.dpToPx(getContext(), 15, TypedValue.COMPLEX_UNIT_DIP);
        float centerHeight = GeometryUtil.dpToPx(getContext(), 7.5f, TypedValue.COMPLEX_UNIT_DIP);
        // Integer halving: a 101px view and a 58px pill give left 21 and right 80. The pill
        // becomes 59px wide but stays symmetric.
        float left = (getWidth() - width) / 2;
        float right = getWidth() - left;
        float top = getHeight() - height;
        float bottom = getHeight();
        float corner = centerHeight;
        // Overwrites bounds with the pill rect, which drawSubText and drawIcon read after this.
        // The paint still holds arcColor from drawProgressArc, so the pill is filled in the arc
        // color. A corner radius of half the height gives it round ends.
        bounds.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, corner, corner, paint);
    }

    public final void drawIcon(Canvas canvas) {
        if (icon == null) {
            return;
        }
        // Centers the bitmap in the pill; a bitmap larger than the pill gets a negative offset and
        // spills past its edges.
        float left = bounds.left + (bounds.width() - icon.getWidth()) / 2;
        float top = bounds.top + (bounds.height() - icon.getHeight()) / 2;
        canvas.drawBitmap(icon, left, top, paint);
    }

    public final void drawSubText(Canvas canvas) {
        if (TextUtils.isEmpty(subText)) {
            return;
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(subTextColor);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        float baseline = (bounds.bottom + bounds.top
                - metrics.bottom - metrics.top) / 2;
        canvas.drawText(subText, bounds.centerX(), baseline, textPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds must be reset every frame, because drawBackground leaves it set to the pill; the
        // stroke-width inset keeps the ring inside the view.
        bounds.set(strokeWidth,
                strokeWidth,
                getWidth() - strokeWidth,
                getHeight() - strokeWidth);
        drawCircle(canvas);
        // Moves in by half a stroke (integer half, so 5px gives 2), so the arc's stroke, centered
        // on its path, lies inside the circle.
        bounds.inset(strokeWidth / 2, strokeWidth / 2);
        drawProgressArc(canvas);
        drawMainText(canvas);
        drawBackground(canvas);
        drawSubText(canvas);
        drawIcon(canvas);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Center alignment makes drawText's x, bounds.centerX(), the middle of the text.
        // onFinishInflate runs only when the view comes from XML, so a view built in code keeps
        // left alignment and no fake bold.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setBgColor(int bgColor) {
        // Takes effect at the next redraw; this setter does not invalidate.
        this.bgColor = bgColor;
    }

    public void setColor(int arcColor) {
        this.arcColor = arcColor;
        invalidate();
    }

    public void setMainText(String mainText) {
        // Takes effect at the next redraw; this setter does not invalidate.
        this.mainText = mainText;
    }


}
