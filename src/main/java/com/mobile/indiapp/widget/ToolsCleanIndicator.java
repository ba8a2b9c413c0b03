/*
 * Draws one rounded pill per item in a row: the pill at position is wider and filled with a
 * horizontal gradient, and the others are narrower and grey. setCount triggers a new measure,
 * while setPosition and setColors trigger a redraw. The gradient shader is built on the first draw
 * and rebuilt after a colour change.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DisplayUtil;

public class ToolsCleanIndicator extends View {
    public Paint paint;
    public RectF rect;
    /**
     * At 0, nothing is drawn and the view measures like a plain View.
     */
    public int count;
    public int spacing;
    public int activeWidth;
    public int inactiveWidth;
    /**
     * A value outside 0..count-1 leaves every pill grey, while the width still reserves one wide
     * slot.
     */
    public int position;
    public Shader gradientShader;
    public int startColor;
    public int endColor;

    public ToolsCleanIndicator(Context context) {
        super(context);
        init();
    }

    public ToolsCleanIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeWidth = DisplayUtil.dp2px(getContext(), 14.0F);
        inactiveWidth = DisplayUtil.dp2px(getContext(), 6.0F);
        spacing = DisplayUtil.dp2px(getContext(), 6.0F);
        rect = new RectF();
        startColor = 0xffffc604;
        endColor = 0xfffe8100;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // Sized to the width at the first draw and cached; setColors clears it so new colours take
        // effect.
        if (gradientShader == null) {
            gradientShader = new LinearGradient(0, 0, getWidth(), 0, new int[]{startColor, endColor},
                    null, Shader.TileMode.CLAMP);
        }
        // Each pill is drawn at the origin, then the canvas shifts right by its width plus
        // spacing; restore undoes every shift.
        canvas.save();
        for (int i = 0; i < count; i++) {
            if (position == i) {
                paint.setShader(gradientShader);
                rect.set(0, 0, activeWidth, getHeight());
                canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
                canvas.translate(activeWidth, 0);
            } else {
                paint.setShader(null);
                paint.setColor(0xffd8d8d8);
                rect.set(0, 0, inactiveWidth, getHeight());
                canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);
                canvas.translate(inactiveWidth, 0);
            }
            canvas.translate(spacing, 0);
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // If the three widths convert to 14, 6 and 6 px and count is 3, this gives 14 + 12 +
            // 12 = 38; the spacing after the last pill is not counted.
            int width = activeWidth + (count - 1) * inactiveWidth + (count - 1) * spacing;
            setMeasuredDimension(width, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Needs at least two colours and uses only the first two; unchanged colours return early
     * without a redraw.
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length < 2) {
            return;
        }
        if (startColor == colors[0] && endColor == colors[1]) {
            return;
        }
        startColor = colors[0];
        endColor = colors[1];
        gradientShader = null;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }
}
