/*
 * Draws a two-tone rounded tile with centred text that can flip to new text like a calendar page.
 * animateText runs a one-second FlipAnimation whose interpolated time becomes progress on each
 * frame. onDraw reads progress, oldText and newText to compose the frame. Both the animation end
 * and a 2-second timer copy newText into oldText and reset progress to 0. setText changes the text
 * at once with no flip; the text paint and the off-screen buffer for the flipping leaf are created
 * when onDraw first needs them.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;
import com.gamefun.apk2v.R;

public class CalendarTextView extends View {

    /** 背景相关*/
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int cornerRadius;
    public int colorTop = Color.parseColor("#ff9600");
    public int colorBottom = Color.parseColor("#ff7200");

    /** 缓冲区，绘图相关*/
    public Bitmap bufferBitmap;
    public Canvas bufferCanvas;

    /** 文字绘制用*/
    public Paint textPaint;

    /** 位图绘制用*/
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 绕X轴旋转时用*/
    public Camera camera = new Camera();

    /**
     * 0 shows oldText, 1 shows newText, and any value in between draws a flip frame.
     */
    public float progress = 0F;
    public String oldText = "";
    public String newText = "";

    public RectF viewRect = new RectF();

    public Drawable topDrawable;
    public Drawable bottomDrawable;

    public Rect topRect = new Rect();
    public Rect bottomRect = new Rect();



    public Matrix flipMatrix = new Matrix();

    static {
        new SimpleDateFormat("MMM", Locale.ENGLISH);
    }

    public CalendarTextView(Context context) {
        super(context);
        setWillNotCacheDrawing(true);

        cornerRadius = DisplayUtil.dp2px(getContext(), 2);

        topDrawable = DrawableFactory.createRoundRectCorners(colorBottom,
                new float[]{cornerRadius, cornerRadius, 0, 0});
        bottomDrawable = DrawableFactory.createRoundRectCorners(colorTop,
                new float[]{0, 0, cornerRadius, cornerRadius});
    }

    public CalendarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotCacheDrawing(true);

        cornerRadius = DisplayUtil.dp2px(getContext(), 2);

        topDrawable = DrawableFactory.createRoundRectCorners(colorBottom,
                new float[]{cornerRadius, cornerRadius, 0, 0});
        bottomDrawable = DrawableFactory.createRoundRectCorners(colorTop,
                new float[]{0, 0, cornerRadius, cornerRadius});
    }

    /**
     * postInvalidate lets animation callbacks and posted runnables request a redraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;

        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        backgroundPaint.setColor(colorTop);
        backgroundPaint.setAlpha(255);
        // The view is split at half its height: topDrawable covers the upper half and
        // bottomDrawable the lower half.
        topRect.set(0, 0, (int) viewRect.width(), (int) (viewRect.height() / 2));
        topDrawable.setBounds(topRect);

        bottomRect.set(0, (int) (viewRect.height() / 2), (int) viewRect.width(), (int) viewRect.height());
        bottomDrawable.setBounds(bottomRect);

        topDrawable.draw(canvas);
        bottomDrawable.draw(canvas);

        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_text_size));
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        int textX = (int) (viewRect.width() / 2);
        // Baseline that centres the glyphs vertically, moved 2 px down: height 40 with ascent -20
        // and descent 5 gives (int)(20 + 7.5) + 2 = 29.
        int textY = (int) (viewRect.height() / 2 - (textPaint.descent() + textPaint.ascent()) / 2) + 2;

        textPaint.setAlpha(255);

        // 动画执行时，叠加绘制新旧文字
        if (progress != 0 && progress != 1) {
            canvas.save();
            // The upper half shows only the new text; the rotating leaf drawn later is layered
            // over it.
            canvas.clipRect(0, 0, viewRect.width(), viewRect.height() / 2);
            canvas.drawText(newText ,textX, textY , textPaint);

            canvas.restore();
            canvas.save();

            canvas.clipRect(0, viewRect.height() / 2, viewRect.width(), viewRect.height());

            // The lower half cross-fades: at progress 0.25 the old text is drawn at alpha 191 and
            // the new at 63.
            textPaint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawText(oldText , textX, textY, textPaint);

            textPaint.setAlpha((int) (255 * progress));
            canvas.drawText(newText ,textX, textY , textPaint);

            canvas.restore();


        } else {
            canvas.drawText(progress == 0 ? oldText : newText, textX, textY, textPaint);
        }


        // 仅当动画执行时执行绘制
        if (progress < 1 && progress > 0) {
            // The buffer is sized to the view on the first animated frame and reused by later
            // frames.
            if (bufferCanvas == null) {
                bufferBitmap = Bitmap.createBitmap(getMeasuredWidth(),
                        getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                bufferCanvas = new Canvas(bufferBitmap);
            }

            bufferCanvas.save();
            camera.save();
            // Rotates about the X axis from 0 to -180 degrees as progress goes from 0 to 1; at 0.5
            // the leaf is edge-on.
            camera.rotateX(-progress * 180);

            float pivotX = viewRect.width() / 2;
            float pivotY = viewRect.height() / 2;
            camera.getMatrix(flipMatrix);
            // The translations before and after move the pivot to the view centre, so the rotation
            // turns about the horizontal centre line, not the top-left corner.
            flipMatrix.preTranslate(-pivotX, -pivotY);
            flipMatrix.postTranslate(pivotX, pivotY);
            camera.restore();

            backgroundPaint.setColor(colorBottom);
            // viewRect is narrowed to the upper half for the clip; onDraw sets it back to the full
            // view on the next frame.
            viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() / 2);
            bufferCanvas.clipRect(viewRect);
            topDrawable.draw(bufferCanvas);
            textPaint.setAlpha(255);
            bufferCanvas.drawText(oldText, textX, textY, textPaint);

            // The leaf fades as it turns and is fully transparent at progress 1.
            bitmapPaint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawBitmap(bufferBitmap, flipMatrix, bitmapPaint);

            bufferCanvas.restore();
        }

    }

    public void setText(String text) {
        newText = text;
        oldText = text;
        setProgress(0);
    }

    public void animateText(String text) {
        // If the text is already shown, the view only redraws and no flip starts.
        if (oldText != null && oldText.equals(text)) {
            invalidate();
        } else {
            newText = text;
            Animation animation = new FlipAnimation(this);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ends in the static state: oldText now holds the new text, and progress 0
                    // draws it.
                    oldText = newText;
                    setProgress(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);

            // 2秒后复原
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    oldText = newText;
                    setProgress(0);
                }
            }, 2000);
        }
    }

    /**
     * Animation that applies no transform of its own; on each frame it only passes the
     * interpolated time, 0 to 1 after the decelerate interpolator, to setProgress.
     */
    public static class FlipAnimation extends Animation {

        public CalendarTextView view;

        public FlipAnimation(CalendarTextView view) {
            this.view = view;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            this.view.setProgress(interpolatedTime);
        }
    }
}
