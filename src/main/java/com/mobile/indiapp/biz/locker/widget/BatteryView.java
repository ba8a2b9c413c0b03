/*
 * Draws a battery gauge with three layers: a translucent rounded body and tip, a gradient fill
 * clipped to the charge fraction, and the percentage as centred text. onSizeChanged lays out the
 * rectangles. setLevel or setLevelWithAnim store the level and drop the cached gradient, and
 * onDraw rebuilds the gradient lazily once the width is known. During animation an ObjectAnimator
 * drives setProgress from 0 to 1, and each frame draws progress times level.
 */
package com.mobile.indiapp.biz.locker.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.util2.DisplayUtil;

public class BatteryView extends View {
    public RectF bodyRect;
    public RectF tipRect;
    public RectF clipRect;
    public float bodyRadius;
    public float tipRadius;
    public Paint barPaint;
    public float shadowRadius;
    public int level;
    /**
     * Cached fill shader; null means onDraw must rebuild it for the current level and width.
     */
    public LinearGradient gradient;
    /**
     * Scales the shown level; it starts at 1 so setLevel draws the full level without animation.
     */
    public float progress = 1.0f;
    public Paint textPaint;

    public BatteryView(Context context) {
        super(context);
        initView();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Picks the fill colours by level band: 70 and above, 20 to 69, and below 20. The gradient
     * spans the current width, so it is built from onDraw, not from the setters.
     */
    private LinearGradient getLinearGradient() {
        if (level >= 70) {
            return new LinearGradient(0, 0, getWidth(), 0, 0xffb5eb16, 0xff7ed309, Shader.TileMode.CLAMP);
        } else if (level >= 20) {
            return new LinearGradient(0, 0, getWidth(), 0, 0xffffcd00, 0xffffb200, Shader.TileMode.CLAMP);
        } else {
            return new LinearGradient(0, 0, getWidth(), 0, 0xffff6600, 0xffd30909, Shader.TileMode.CLAMP);
        }
    }

    public final void initView() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyRect = new RectF();
        tipRect = new RectF();
        clipRect = new RectF();
        bodyRadius = DisplayUtil.dp2px(getContext(), 5);
        tipRadius = DisplayUtil.dp2px(getContext(), 3);
        shadowRadius = DisplayUtil.dp2px(getContext(), 2);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtil.sp2px(getContext(), 20));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(shadowRadius, 0, shadowRadius, 0x33000000);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradient == null) {
            gradient = getLinearGradient();
        }
        float drawLevel = progress * level;

        // Truncates to a whole percent so the bar and the text agree: level 75 at progress 0.5
        // gives 37.5, which becomes 37.
        drawLevel = (int) drawLevel;

        barPaint.setColor(0x4dffffff);
        canvas.drawRoundRect(bodyRect, bodyRadius, bodyRadius, barPaint);
        canvas.drawRoundRect(tipRect, tipRadius, tipRadius, barPaint);

        canvas.save();

        barPaint.setColor(Color.WHITE);
        barPaint.setShader(gradient);
        // The clip is the body width times drawLevel / 100, so the whole rounded body is drawn but
        // only its left part shows.
        clipRect.set(0, 0, bodyRect.width() * drawLevel / 100, bodyRect.height());
        canvas.clipRect(clipRect);

        canvas.drawRoundRect(bodyRect, bodyRadius, bodyRadius, barPaint);
        barPaint.setShader(null);


        // Dropping the clip before the text keeps the label from being cut off at low levels.
        canvas.restore();
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float baseline = bodyRect.centerY() + (fontMetrics.descent + fontMetrics.bottom) / 2;
        canvas.drawText((int) drawLevel + "%", bodyRect.centerX(), baseline, textPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The body takes the left 94% of the width; the tip fills the last 4% and the middle third
        // of the height, leaving a 2% gap.
        bodyRect.set(0, 0, w * 0.94f, h);
        tipRect.set(w - w * 0.04f, h / 3, w, h * 2 / 3);
    }

    public void setLevel(int level) {
        gradient = null;
        this.level = level;
        invalidate();
    }

    public void setLevelWithAnim(int level) {
        gradient = null;
        this.level = level;
        // Higher levels animate longer, with a 250 ms floor: level 80 runs 400 ms, level 30 runs
        // 250 ms.
        long duration = Math.max(level * 5, 250);
        // The animator sets "progress" through setProgress, which invalidates each frame, so no
        // invalidate call is needed here.
        ObjectAnimator progressAnim = ObjectAnimator.ofFloat(this, "progress", 0, 1.0f)
                .setDuration(duration);
        progressAnim.setInterpolator(new DecelerateInterpolator());
        progressAnim.start();

    }

    public void setProgress(float value) {
        progress = value;
        invalidate();
    }
}
