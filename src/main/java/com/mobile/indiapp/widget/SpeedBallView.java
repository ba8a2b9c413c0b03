/*
 * Draws a circular view in one of three modes, chosen by mState in onDraw: an idle gradient oval,
 * a launch scene with streaks and a moving icon, or a rising wave fill. startLaunch and
 * startWaveAnimation build AnimatorSets whose ObjectAnimators drive the float properties through
 * their setters by name, and each setter invalidates the view to redraw. Listeners on the
 * animators switch mState when each phase starts, so the drawing follows the animation.
 * onSizeChanged must run before drawing, because it fills mBounds and places the icon's start and
 * end rects around it.
 */
package com.mobile.indiapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.util2.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.gamefun.apk2v.R;

public class SpeedBallView extends View {
    /**
     * One streak of the launch scene. Each frame, length is how far the head moves down and left.
     * step is how far the drawn segment reaches along each axis from the head.
     */
    public static class Drop {
        public int x;
        public int y;
        public int length;
        public int step;
    }

    /**
     * Values for mState. The animator listeners set them when each phase starts, and onDraw reads
     * them to pick a drawing routine.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_START_LAUNCH = 1;
    private static final int STATE_SHAKE = 2;
    private static final int STATE_START_WAVE = 3;

    /**
     * The wave bitmap is drawn with an amplitude of 0.03, so drawWave stretches it vertically by
     * mAmplitudeRatio / 0.03; at 0.06 the peaks are twice as tall.
     */
    public float mAmplitudeRatio = 0.03f;
    /**
     * Runs 0 to 0.5 in the pre-launch phase and 0.5 to 1 in the launch phase; it fades the streaks
     * and places the icon between mStartRect and mEndRect.
     */
    public float mLaunchValue;
    /**
     * Filled lazily with five drops in drawLaunching; drops that leave the bounds are replaced in
     * place.
     */
    public List<Drop> mDrops;
    public Paint mDropPaint;
    public Paint mPaint;
    public RectF mBounds;

    /**
     * mSrcRect covers the whole icon bitmap, and mDstRect is where it is drawn; all four rects
     * keep the icon's size and are only moved.
     */
    public Rect mSrcRect;
    public Rect mDstRect;
    public Rect mStartRect;
    public Rect mEndRect;
    public Paint mBitmapPaint;
    public Bitmap mIcon;
    public int mMinLength;
    public int mMaxLength;
    public int mMinSpeed;
    public int mMaxSpeed;
    public int mStrokeWidth;
    /**
     * Animated from 0 to 94 and read as an angle in radians by shiftRectByAngle.
     */
    public float mShakeValue;
    public Random mRandom;
    public LinearGradient mGradient;
    public AnimatorSet mLaunchSet;
    /**
     * Receives the start and end events of the whole launch set; it is cleared on detach before
     * the set is ended.
     */
    public AnimatorListenerAdapter mCleanListener;

    public int mState = STATE_IDLE;

    // wave
    public BitmapShader mWaveShader;// 波纹背景
    public Matrix mWaveMatrix;
    public Paint mWavePaint;
    /**
     * Set to 0 in init, so the wave starts empty; 1 means the wave line sits at the top.
     */
    public float mWaterLevelRatio = 0.5f;
    /**
     * Horizontal shift in view widths; the shader repeats in X, so going from 0 to 1 loops with no
     * visible jump.
     */
    public float mWaveShiftRatio = 0;
    public AnimatorSet mWaveSet;
    public ObjectAnimator mWaveAnimator;
    public int mBgLineColor = 0xffffb700;// 背景线条颜色
    public int mGradientStartColor = 0xffffc604;// 背景渐变开始色彩
    public int mGradientEndColor = 0xfffe8100;// 背景渐变结束色彩
    public int mWaveColor = 0xffffd089;// 圆球波纹填充色彩
    public Path mPath;

    public SpeedBallView(Context context) {
        super(context);
        init();
    }

    public SpeedBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        // drawLaunching clips to a Path, which hardware-accelerated canvases support only from API
        // 18, so older devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // The icon is decoded once, and all four rects take its pixel size.
        mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_speed_ball);
        mSrcRect = new Rect(0, 0, mIcon.getWidth(), mIcon.getHeight());
        mDstRect = new Rect(mSrcRect);
        mStartRect = new Rect(mSrcRect);
        mEndRect = new Rect(mSrcRect);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        // The dp limits become pixels for randomInRange; each pair must have max greater than min.
        mMinLength = DisplayUtil.dp2px(getContext(), 3.0f);
        mMaxLength = DisplayUtil.dp2px(getContext(), 6.0f);
        mMinSpeed = DisplayUtil.dp2px(getContext(), 6.0f);
        mMaxSpeed = DisplayUtil.dp2px(getContext(), 10.0f);
        mStrokeWidth = DisplayUtil.dp2px(getContext(), 2.0f);
        mDropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDropPaint.setColor(Color.WHITE);
        mDropPaint.setStrokeCap(Paint.Cap.ROUND);
        mDropPaint.setStrokeWidth(mStrokeWidth);
        mRandom = new Random();

        // init wave
        mWaveMatrix = new Matrix();
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);
        mWavePaint.setDither(true);
        mWavePaint.setFilterBitmap(true);
        mBounds = new RectF();
        // Overrides the 0.5 field initializer so the first wave animation rises from an empty
        // ball.
        mWaterLevelRatio = 0;
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public float getAmplitudeRatio() {
        return mAmplitudeRatio;
    }

    public float getLaunchValue() {
        return mLaunchValue;
    }

    public float getShakeValue() {
        return mShakeValue;
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public float getWaveShiftRatio() {
        return mWaveShiftRatio;
    }

    /**
     * The wave set and the shift animator are cancelled. The launch set is ended, which jumps its
     * animators to their final values and, if it was running, reports onAnimationEnd to
     * mCleanListener.
     */
    public void cancelAnimations() {
        if (mWaveSet != null) {
            mWaveSet.cancel();
            mWaveSet = null;
        }

        if (mWaveAnimator != null) {
            mWaveAnimator.cancel();
            mWaveAnimator = null;
        }

        if (mLaunchSet != null) {
            mLaunchSet.end();
            mLaunchSet = null;
        }
    }

    /**
     * About half the drops start on the right edge at a random height, the rest on the top edge at
     * a random x. The view must have a non-zero width and height, because nextInt needs a positive
     * bound.
     */
    public final Drop createDrop() {
        Drop drop = new Drop();
        if (mRandom.nextBoolean()) {
            // width - 1 keeps the start point inside mBounds, whose right edge is excluded by
            // RectF.contains, so the drop is not replaced on its first frame.
            drop.x = getWidth() - 1;
            drop.y = mRandom.nextInt(getHeight());
        } else {
            drop.x = mRandom.nextInt(getWidth());
            drop.y = 0;
        }

        drop.length = randomInRange(mMinLength, mMaxLength);
        drop.step = randomInRange(mMinSpeed, mMaxSpeed);
        return drop;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener first means the end() call inside cancelAnimations does not notify
        // it after detach.
        mCleanListener = null;
        cancelAnimations();
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (mState) {
            case STATE_START_LAUNCH:
            case STATE_SHAKE:
                drawLaunching(canvas);
                break;
            case STATE_START_WAVE:
                drawWave(canvas);
                break;
            case STATE_IDLE:
            default:
                drawIdle(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The oval fills the whole view, and the icon's start and end corners are placed again for
        // the new size.
        mBounds.set(0, 0, w, h);
        resetRects();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (mWaveAnimator != null && mWaveAnimator.isRunning()) {
                mWaveAnimator.cancel();
            }
        } else {
            if (null != mWaveAnimator) {
                mWaveAnimator.start();
            }
        }
    }

    /**
     * These setters are also called by ObjectAnimator through the property name, for example
     * "amplitudeRatio". They redraw only when the value really changes.
     */
    public void setAmplitudeRatio(float ratio) {
        if (mAmplitudeRatio != ratio) {
            mAmplitudeRatio = ratio;
            invalidate();
        }
    }

    public void setCleanAnimatorListener(AnimatorListenerAdapter listener) {
        mCleanListener = listener;
    }

    public void setLaunchValue(float ratio) {
        if (mLaunchValue != ratio) {
            mLaunchValue = ratio;
            invalidate();
        }
    }

    public void setShakeValue(float ratio) {
        if (mShakeValue != ratio) {
            mShakeValue = ratio;
            invalidate();
        }
    }

    public void setWaterLevelRatio(float ratio) {
        if (mWaterLevelRatio != ratio) {
            mWaterLevelRatio = ratio;
            invalidate();
        }
    }

    public void setWaveShiftRatio(float ratio) {
        if (mWaveShiftRatio != ratio) {
            mWaveShiftRatio = ratio;
            invalidate();
        }
    }

    /**
     * Same wave as startOrangeWave with another palette; ratio is the target water level.
     */
    public void startBlueWave(float ratio) {
        setColors(0xffb4f686, 0xff7eec3e, 0xff2fc925, 0xffe4fdc9);
        startWaveAnimation(ratio);
    }

    /**
     * Plays three phases in sequence: a 300 ms decelerating move from 0 to 0.5, a 2000 ms linear
     * shake, and a 300 ms accelerating move from 0.5 to 1, for 2.6 s in total.
     */
    public void startLaunch() {
        cancelAnimations();
        List<Animator> mainActionList = new ArrayList<>();
        // 94 radians is about 94 / 6.283 ≈ 15 full sine cycles of jitter over the 2 s shake.
        int shakeTimes = 94;

        final ObjectAnimator preLaunch = ObjectAnimator.ofFloat(this, "launchValue", 0f, 0.5f);
        preLaunch.setDuration(300);
        preLaunch.setInterpolator(new DecelerateInterpolator());
        // One listener instance serves both launch phases, so each of them sets STATE_START_LAUNCH
        // when it starts.
        LaunchStartListener launchStartListener = new LaunchStartListener();
        preLaunch.addListener(launchStartListener);
        mainActionList.add(preLaunch);

        final ObjectAnimator shake = ObjectAnimator.ofFloat(this, "shakeValue", 0f, shakeTimes);
        shake.setDuration(2000);
        shake.setInterpolator(new LinearInterpolator());
        shake.addListener(new ShakeStartListener());
        mainActionList.add(shake);

        final ObjectAnimator launch = ObjectAnimator.ofFloat(this, "launchValue", 0.5f, 1f);
        launch.setDuration(300);
        launch.setInterpolator(new AccelerateInterpolator());
        launch.addListener(launchStartListener);
        mainActionList.add(launch);

        mLaunchSet = new AnimatorSet();
        mLaunchSet.playSequentially(mainActionList);
        // Forwards the set's start and end to mCleanListener, if one is set.
        mLaunchSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCleanListener != null) {
                    mCleanListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (mCleanListener != null) {
                    mCleanListener.onAnimationStart(animation);
                }
            }

        });
        mLaunchSet.start();
    }

    public void startOrangeWave(float ratio) {
        // 设置颜色信息
        setColors(0xffffb700, 0xffffc604, 0xfffe8100, 0xffffd089);
        startWaveAnimation(ratio);
    }

    /**
     * Clearing mWaveShader makes the next drawWave rebuild the wave bitmap with these colors.
     * mGradient is not touched here, so the idle and launch modes keep the gradient they built
     * first.
     */
    public void setColors(int bgLineColor, int startColor, int endColor, int waveColor) {
        mBgLineColor = bgLineColor;
        mGradientStartColor = startColor;
        mGradientEndColor = endColor;
        mWaveColor = waveColor;
        mWaveShader = null;
        invalidate();
    }

    /**
     * Returns a value in [min, max). For example, with min 6 px and max 12 px, nextInt(6) gives
     * 0..5, so the result is 6..11.
     */
    public final int randomInRange(int min, int max) {
        return mRandom.nextInt(max - min) + min;
    }

    public final void drawIdle(Canvas canvas) {
        // The vertical gradient is built once, from the size at the first draw.
        if (mGradient == null) {
            mGradient = new LinearGradient(getWidth() / 2f, 0, getWidth() / 2f, getHeight(),
                    mGradientStartColor, mGradientEndColor, Shader.TileMode.REPEAT);
        }
        mPaint.setShader(mGradient);
        canvas.drawOval(mBounds, mPaint);
    }

    /**
     * Draws the gradient oval, then clips to the oval so that streaks and icon are only visible
     * inside the ball; restore at the end removes the clip.
     */
    public final void drawLaunching(Canvas canvas) {
        canvas.save();
        if (mGradient == null) {
            mGradient = new LinearGradient(getWidth() / 2f, 0, getWidth() / 2f, getHeight(),
                    mGradientStartColor, mGradientEndColor, Shader.TileMode.REPEAT);
        }
        mPaint.setShader(mGradient);
        canvas.drawOval(mBounds, mPaint);

        mPath.reset();
        mPath.addOval(mBounds, Path.Direction.CW);

        // If clipPath throws, the exception is swallowed and the frame is drawn without the clip.
        try {
            canvas.clipPath(mPath);
        } catch(Exception e) {
        }

        // Streaks fade as the launch goes on: 255 at 0, 127 at 0.5, 0 at 1.
        int dropAlpha = (int) (255 * (1 - mLaunchValue));
        mDropPaint.setAlpha(dropAlpha);
        if (mDrops == null || mDrops.isEmpty()) {
            mDrops = new ArrayList<>();
            while (mDrops.size() < 5) {
                Drop drop = createDrop();
                mDrops.add(drop);
            }
        }

        // The check uses the bounding rectangle, not the oval. A drop at (100, 0) with length 8
        // and step 14 moves to (92, 8) and draws to (78, 22). A drop outside is drawn one last
        // time where it is, then replaced by a new one.
        for (int i = 0; i < mDrops.size(); i++) {
            Drop drop = mDrops.get(i);
            if (mBounds.contains(drop.x, drop.y)) {
                drop.x -= drop.length;
                drop.y += drop.length;
                canvas.drawLine(drop.x, drop.y, drop.x - drop.step, drop.y + drop.step, mDropPaint);
            } else {
                Drop newDrop = createDrop();
                canvas.drawLine(drop.x, drop.y, drop.x - drop.step, drop.y + drop.step, mDropPaint);
                mDrops.set(i, newDrop);
            }
        }

        // While launching, the icon travels in a straight line from below-left of the ball to
        // above-right of it. While shaking, it jitters from where the pre-launch phase left it.
        if (mState == STATE_START_LAUNCH) {
            interpolateRect(mDstRect, mStartRect, mEndRect, mLaunchValue);
            canvas.drawBitmap(mIcon, mSrcRect, mDstRect, mBitmapPaint);
        } else if (mState == STATE_SHAKE) {
            shiftRectByAngle(mDstRect, mShakeValue);
            canvas.drawBitmap(mIcon, mSrcRect, mDstRect, mBitmapPaint);
        }
        canvas.restore();
    }

    /**
     * Places the rect just outside the top-right corner of bounds; only the rect's width and
     * height are used.
     */
    public final void placeEndRect(Rect rect, RectF bounds) {
        rect.set((int) bounds.right, (int) bounds.top - rect.height(),
                (int) bounds.right + rect.width(), (int) bounds.top);
    }

    /**
     * Places the rect just outside the bottom-left corner of bounds.
     */
    public final void placeStartRect(Rect rect, RectF bounds) {
        rect.set((int) bounds.left - rect.width(), (int) bounds.bottom,
                (int) bounds.left, (int) bounds.bottom + rect.height());
    }

    /**
     * Moves dst to the linear blend of the two top-left corners and keeps its size; with
     * start.left -40, end.left 200 and fraction 0.5, the new left is 80.
     */
    public final void interpolateRect(Rect dst, Rect start, Rect end, float fraction) {
        int l = (int) (start.left + (end.left - start.left) * fraction);
        int t = (int) (start.top + (end.top - start.top) * fraction);
        dst.offsetTo(l, t);
    }

    /**
     * A solid oval in mWaveColor lies under the shader oval, so parts the shader leaves
     * transparent show that color.
     */
    public final void drawWave(Canvas canvas) {
        canvas.save();
        mPaint.setShader(null);
        mPaint.setColor(mWaveColor);
        canvas.drawOval(mBounds, mPaint);

        mWaveMatrix.reset();
        // 以默认振幅0.03为基准缩放波峰高度
        float scaleY = mAmplitudeRatio / 0.03f;
        // The vertical scale pivots at y = width / 2, which is the vertical center when the view
        // is square.
        mWaveMatrix.setScale(1, scaleY, 0, getWidth() * 0.5f);
        // The wave midline sits at mid-height in the bitmap. A level of 0 shifts it down by half
        // the height, to the bottom, and a level of 1 shifts it up by half the height, to the top.
        mWaveMatrix.postTranslate(mWaveShiftRatio * getWidth(), (0.5f - mWaterLevelRatio) * getHeight());
        if (mWaveShader == null) {
            mWaveShader = createWaveShader();
            mWavePaint.setShader(mWaveShader);
        }
        mWaveShader.setLocalMatrix(mWaveMatrix);
        canvas.drawOval(mBounds, mWavePaint);
        canvas.restore();
    }

    // 创建波纹背景
    public final BitmapShader createWaveShader() {
        // Needs a laid-out view, since a bitmap of zero width or height cannot be created.
        int width = getWidth();// 背景宽度
        int height = getHeight();// 背景高度
        float wave[] = new float[width];// 记录波纹每段水平像素距离上边的高度
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bitmap);
        // 绘制竖状条纹
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setShader(null);
        // 设置线的颜色
        paint.setColor(mBgLineColor);
        // 默认使用 正弦曲线
        for (int x = 0; x < width; x++) {
            double multiply = 2 * x;// 缩放比
            // 2x·π/width spans exactly one sine period across the width, so the tiles join
            // smoothly when repeated.
            double radian = multiply * Math.PI / width;
            double sin = Math.sin(radian);
            // 从底部开始绘制，实现一起一伏的波峰
            float y = (float) (height * (sin * 0.03f + 0.5));
            cs.drawLine(x, y, x, height, paint);
            wave[x] = y;
        }
        // 设置渐变色彩
        LinearGradient mLinearGradient = new LinearGradient(width / 2f, 0, width / 2f, height,
                mGradientStartColor, mGradientEndColor, Shader.TileMode.REPEAT);
        paint.setShader(mLinearGradient);
        // 通过偏移参数来绘制自定义填充色彩的条纹状图
        int quarter = width / 4;// 条纹偏移量
        // The same curve, shifted by a quarter width and filled with the gradient, is painted over
        // the first one, so the line-colored back wave shows only where the front wave dips lower.
        for (int x = 0; x < width; x++) {
            // The modulo wraps the index: with width 200 and quarter 50, x = 180 reads wave[30].
            cs.drawLine(x, wave[(x + quarter) % width], x, height, paint);
        }
        // It repeats horizontally so the shift ratio can loop, and clamps vertically so the edge
        // rows extend when the matrix moves the bitmap.
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
    }

    /**
     * sin(angle − π/2) is −cos(angle), so dx is truncated to an integer from −2 to 2. The offset
     * adds to mDstRect's current position on every frame.
     */
    public final void shiftRectByAngle(Rect rect, double angle) {
        int dx = (int) ((double) 2 * Math.sin(angle - Math.PI / 2));
        rect.offset(dx, 0);
    }

    public final void resetRects() {
        placeStartRect(mStartRect, mBounds);
        placeEndRect(mEndRect, mBounds);
    }

    /**
     * 开启波纹上升动画
     */
    public final void startWaveAnimation(float ratio) {
        cancelAnimations();
        List<Animator> mainActionList = new ArrayList<>();
        // 动画时长：水位比例取整后乘以2500毫秒，至少1000毫秒
        long duration = Math.max(((int) ratio) * 2500, 1000);
        // With a single target value, each animator starts from the property's current value, read
        // through its getter.
        mWaveAnimator = ObjectAnimator.ofFloat(this, "waveShiftRatio", 1);
        mWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaveAnimator.setDuration(duration);
        mWaveAnimator.setInterpolator(new LinearInterpolator());
        mainActionList.add(mWaveAnimator);

        // 上升
        final ObjectAnimator rise = ObjectAnimator.ofFloat(this, "waterLevelRatio", ratio);
        rise.setDuration(duration);
        rise.setInterpolator(new DecelerateInterpolator());
        mainActionList.add(rise);

        // 波峰晃动的幅度
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "amplitudeRatio", 0.03f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        mainActionList.add(animator);

        mWaveSet = new AnimatorSet();
        mWaveSet.playTogether(mainActionList);
        mWaveSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The wave is drawn only once the set has started, so idle or launch drawing stays
                // on screen until then.
                mState = STATE_START_WAVE;
            }
        });

        mWaveSet.start();
    }

    /**
     * Puts the view in the launch drawing state when the animator it is attached to starts.
     */
    public class LaunchStartListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mState = STATE_START_LAUNCH;
        }
    }

    /**
     * Switches drawing to the shaking icon when the shake phase starts.
     */
    public class ShakeStartListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mState = STATE_SHAKE;
        }
    }
}
