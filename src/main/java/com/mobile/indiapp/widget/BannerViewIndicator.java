/*
 * Draws a pill-shaped dot indicator: a translucent dark rounded background, then count dots from
 * left to right, with a wider white bar at position. setCount changes the measured width and so
 * requests layout, while setPosition only redraws. onMeasure and onDraw use the same sizes: a 5 dp
 * gap, a 4 dp dot and an 11 dp active bar.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DisplayUtil;

public class BannerViewIndicator extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int count;
    public int position;

    /** 间隔*/
    public int paddingLeft;
    public int paddingTop;
    /** 圆点的高度*/
    public int dotHeight;
    /** 当前项的宽度*/
    public int activeDotWidth;

    /** 绘制时的矩形*/
    public RectF drawRect = new RectF();

    public BannerViewIndicator(Context context) {
        super(context);
        initDimensions();
    }

    public BannerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public final void initDimensions() {
        Context context = getContext();

        // Pixel sizes converted from dp, matching the dp arithmetic in onMeasure.
        paddingLeft = DisplayUtil.dp2px(context, 5);
        paddingTop = DisplayUtil.dp2px(context, 5f / 2);
        dotHeight = DisplayUtil.dp2px(context, 4);
        activeDotWidth = DisplayUtil.dp2px(context, 11);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn, not even the background, until setCount gives at least one item.
        if (count <= 0) {
            return;
        }

        Context context = getContext();

        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        int arcRadius = DisplayUtil.dp2px(context, 9f / 2);
        paint.setColor(Color.parseColor("#33000000"));
        canvas.drawRoundRect(drawRect, arcRadius, arcRadius, paint);

        canvas.save();
        // Each dot is drawn at the origin, then the canvas steps right by the dot's width plus a 5
        // dp gap; save and restore undo the accumulated translation.
        canvas.translate(paddingLeft, paddingTop);
        for (int i = 0; i < count; i++) {
            if (position == i) {
                paint.setColor(Color.parseColor("#ffffff"));
                drawRect.set(0, 0, activeDotWidth, dotHeight);
                canvas.drawRoundRect(drawRect, dotHeight / 2, dotHeight / 2, paint);
                canvas.translate(activeDotWidth, 0);
            } else {
                paint.setColor(Color.parseColor("#99ffffff"));
                drawRect.set(0, 0, dotHeight, dotHeight);
                canvas.drawRoundRect(drawRect, DisplayUtil.dp2px(context, 2),
                        DisplayUtil.dp2px(context, 2), paint);
                canvas.translate(dotHeight, 0);
            }
            canvas.translate(paddingLeft, 0);
        }

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no items the parent's default measurement is used.
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = DisplayUtil.dp2px(getContext(),
                    5 * (count + 1) + 4 * (count - 1) + 11);
            int height = DisplayUtil.dp2px(getContext(), 9);

            setMeasuredDimension(width, height);
        }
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
