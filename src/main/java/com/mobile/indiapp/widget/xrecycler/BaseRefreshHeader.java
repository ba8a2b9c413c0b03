/*
 * An abstract LinearLayout base for refresh headers. Subclasses build their views in initView and
 * must set contentView, whose LinearLayout params height is the visible height. By default, onMove
 * feeds setVisibleHeightAndState, which clamps the height and sets state 0 or 2 against
 * headerHeight. release then picks state 3 and calls smoothScrollTo, which replaces any running
 * animator and calls resetViews at the end. All touch events are intercepted.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.refresh.AnimationController;

/**
 * 自定义刷新头部
 * 状态：0 默认，2 松开刷新，3 刷新中
 */
public abstract class BaseRefreshHeader extends LinearLayout implements AnimationController {

    /**
     * Must be set in initView before any height method runs, since every height read and write
     * goes through its params.
     */
    public ViewGroup contentView; //内容自定义
    public int headerHeight;
    public int maxHeight;
    public long lastUpdateTime; //最后相应的时间
    public int state = 0; //初始默认状态
    public int progressStyle = -1;
    public ValueAnimator animator;
    public boolean isSuccess;
    public boolean isAnimating = false; //是否动画中
    public Context context;

    public BaseRefreshHeader(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public BaseRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Runs from the superclass constructors, so a subclass's field initializers have not run yet
     * when it is called.
     */
    public abstract void initView(Context context);

    //=========================public========================//

    public void onStart() {}
    public void setProgressStyle(int style) {}
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeightAndState((int) delta + getVisibleHeight());
        }
    }
    public boolean release() {
        boolean isOnRefresh = false;
        getVisibleHeight();
        // Refresh starts only when pulled past headerHeight in state 0 to 2; it parks at
        // headerHeight, otherwise it collapses to 0.
        if (getVisibleHeight() > headerHeight && state < 3) {
            setState(3);
            isOnRefresh = true;
        }
        smoothScrollTo(state == 3 ? headerHeight : 0);

        return isOnRefresh;
    }
    public void reset() {
        smoothScrollTo(0);
        setState(0);
    }
    /**
     * 刷新结束：由列表在数据回来后调用，默认播放 start() 的结束动画。
     */
    public void refreshComplete() {
        start();
    }
    @Override
    public void start() {}
    public void recordTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public int getMMeasuredHeight() {
        return headerHeight;
    }
    public int getState() {
        return state;
    }
    public int getVisibleHeight() {
        return ((LinearLayout.LayoutParams) contentView.getLayoutParams()).height;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        // Clamped to 0..maxHeight. Example: with maxHeight 200, 250 gives 200 and -5 gives 0.
        if (height > maxHeight) height = maxHeight;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }
    public void setVisibleHeightAndState(int height) {
        // Grows only while at or below maxHeight; shrinking is always applied.
        if (maxHeight >= getVisibleHeight() || height < getVisibleHeight())
            setVisibleHeight(height);

        if (state <= 2) {
            if (getVisibleHeight() > headerHeight) {
                setState(2);
            } else {
                setState(0);
            }
        }
    }

    /**
     * 拦截所有触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes every gesture to this view's own onTouchEvent, so child views
        // receive no touches.
        return true;
    }

    /**
     * 以动画把可见高度滚动到目标高度，结束后调用 resetViews。
     */
    public void smoothScrollTo(final int targetHeight) {
        isAnimating = true;
        // The old update listeners are removed first so the cancelled animator stops writing
        // heights; cancelling also fires its end callback, which runs resetViews.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getVisibleHeight(), targetHeight);
        animator.setDuration(300).start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });

        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs after every scroll end, whatever the target height.
                resetViews();
                animator = null;
                isAnimating = false;
            }
        });
    }

    /**
     * 滚动动画结束之后调用，子类重写以重置视图。
     */
    public void resetViews() {}
}
