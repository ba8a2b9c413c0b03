/*
 * Draws a row of page dots. The dot at position is a wider pill in a stronger color, and every
 * other dot is a small circle in a fainter color. setCount changes how many dots exist and
 * triggers a new layout, while setPosition only changes which dot is highlighted and triggers a
 * redraw. Sizes come from dp values converted to pixels once at construction.
 */
package com.mobile.indiapp.biz.welcomepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DisplayUtil;

public class GuidePageIndicator extends View {
    public Paint paint;
    public int count;
    public int position;
    public int dotSize;
    public int activeDotWidth;
    public int dotSpacing;
    public RectF rect;

    public GuidePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuidePageIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        initDimensions();
    }


    /**
     * Converts with the current display density; at a density of 1 this gives spacing 8, dot 6 and
     * active width 12 pixels.
     */
    public final void initDimensions() {
        Context context = getContext();
        dotSpacing = DisplayUtil.dp2px(context, 8f);
        dotSize = DisplayUtil.dp2px(context, 6f);
        activeDotWidth = DisplayUtil.dp2px(context, 12f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot is drawn at the origin, then the canvas shifts right by that dot's width plus
        // dotSpacing. The save/restore pair keeps these shifts from leaking into later drawing.
        if (count > 0) {
            canvas.save();
            for (int i = 0; i < count; i++) {
                // A position outside 0 to count-1 matches no index, so every dot is drawn plain.
                if (position == i) {
                    paint.setColor(Color.parseColor("#9B9B9B"));
                    rect.set(0, 0, activeDotWidth, dotSize);
                    // A corner radius of half the height fully rounds the short ends. With dotSize
                    // 6 the radius is 3, giving a circle for a 6x6 rect and a pill for 12x6.
                    // Integer division drops the half for odd sizes.
                    canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, paint);
                    canvas.translate(activeDotWidth, 0);
                } else {
                    paint.setColor(Color.parseColor("#5E9B9B9B"));
                    rect.set(0, 0, dotSize, dotSize);
                    canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, paint);
                    canvas.translate(dotSize, 0);
                }
                canvas.translate(dotSpacing, 0);
            }
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no dots the view falls back to the default measurement.
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Example at density 1 with three dots: width is 6*3 + 12*2 = 42 and height is 6.
            int width = dotSize * count + activeDotWidth * (count - 1);
            int height = dotSize;
            setMeasuredDimension(width, height);
        }

    }

    public void setCount(int count) {
        this.count = count;
        // The count changes the measured width, so a layout pass is needed, not just a redraw.
        requestLayout();
    }

    public void setPosition(int position) {
        this.position = position;
        // The position does not change the size, so only a redraw is requested.
        invalidate();
    }
}
