/*
 * Draws a looping ring that starts inset a quarter of the view's width, then moves outward while
 * its stroke thins and fades, restarting after a pause. Each onDraw while running draws one frame
 * and posts the next.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DisplayUtil;

public class SeismicView extends View {

	/**
	 * Static, so every instance shares it and the last one resized sets it.
	 */
	public static float maxRadius;
	public static float maxStrokeWidth;
	public float radius;
	public RectF rect;
	public Paint paint;
	public boolean running;

	public SeismicView(Context context) {
		super(context);
		initPaint();
	}

	public final void initPaint() {
		rect = new RectF();
		paint = new Paint();
		paint.setColor(0xfffe8100);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		maxStrokeWidth = DisplayUtil.dp2px(getContext(), 20f);
	}

	public void startAnimation() {
		running = true;
		postInvalidateDelayed(20);
	}

	public void stopAnimation() {
		// Only clears the flag; the next onDraw returns without posting, which ends the loop.
		running = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!running) {
			return;
		}

		float strokeRate = radius / maxRadius;
		if (strokeRate < 0) {
			strokeRate = 0;
		}
		float strokeWidth = maxStrokeWidth * strokeRate;
		paint.setStrokeWidth(strokeWidth);
		paint.setAlpha((int) (strokeRate * 255));
		// Example: width 400 gives a starting radius of 100; the first frame has full stroke and
		// alpha. Each frame takes 10 off the radius, so the inset shrinks and the ring grows
		// toward the edges while stroke and alpha drop in proportion.
		float diff = radius - strokeWidth / 2;
		rect.set(diff, diff, getWidth() - diff, getHeight() - diff);
		canvas.drawArc(rect, 0, 360, false, paint);

		// 更新需要绘制的范围
		if (radius <= strokeWidth / 2 || radius <= 10) {
			radius = maxRadius;
			postInvalidateDelayed(400);
		} else {
			radius -= 10;
			postInvalidateDelayed(20);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		radius = (w >> 2);
		maxRadius = radius;
	}

	public SeismicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SeismicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
}
