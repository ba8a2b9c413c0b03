/*
 * A pull-to-refresh header whose visible height is the height in contentView's LinearLayout
 * params. onMove grows or shrinks that height and moves currentState between 0 and 2 by comparing
 * it with headerHeight. release enters state 3 and scrolls to headerHeight or 0. setProgressStyle
 * decides what the switcher shows and recomputes headerHeight and maxHeight: style -1 is an
 * animated image, style 1 an inflated clickable layout that forwards taps to headerClickListener,
 * and any other style a ProgressBar. start ends a refresh: for style -1 it chains scale and fade
 * animations, an arrow slide, a tip fade-in and state 4, and resets after 1500 ms. For style 1 it
 * shrinks the header slightly and returns to state 0.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.DisplayUtil;
import app.util2.DrawableHelper;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.widget.RockBackgroundView;

/**
 * 自定义刷新头部
 * 样式：-1 动画图片，1 可点击布局；状态：0 默认，2 松开刷新，3 刷新中，4 完成
 */
public class ArrowRefreshHeader extends BaseRefreshHeader {

    public TextView tipView;
    public ImageView arrowView;
    public SimpleViewSwitcher viewSwitcher;
    public RockBackgroundView rockView;
    public AnimatorSet animatorSet;
    /**
     * Kept apart from the base class's state field; getState, setState, onMove and release here
     * all use this one.
     */
    public int currentState = 0;
    public OnHeaderClickListener headerClickListener;

    public ArrowRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View view);
    }

    @Override
    public void initView(Context context) {
        this.context = context;
        // Inflated with no root, so its size comes only from the params given to addView below.
        LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_lrecyclerview_header, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        setPadding(0, 0, 0, 0);

        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0));
        // Bottom gravity keeps the content against the lower edge while the header's height
        // changes.
        setGravity(Gravity.BOTTOM);

        contentView = (LinearLayout) findViewById(R.id.llContent);
        viewSwitcher = findViewById(R.id.progressWrapper);
        tipView = contentView.findViewById(R.id.tvHeaderTip);
        arrowView = contentView.findViewById(R.id.ivLeveIndicator);
        rockView = contentView.findViewById(R.id.rbvRockBackgroundView);

        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // headerHeight is the measured natural height, the threshold for state 2 and the height
        // the header rests at while refreshing.
        headerHeight = getMeasuredHeight();
        // The cap on growth during onMove (see the comment there); setProgressStyle may replace
        // it.
        maxHeight = DisplayUtil.dp2px(context, 66);
    }

    @Override
    public void setProgressStyle(int style) {
        if (style == -1) {
            ImageView progressWrapper = new ImageView(context);
            DrawableHelper.setImageWithFallback(progressWrapper, R.drawable.lrecycleview_headfoot_smart, 0);
            progressStyle = style;
            viewSwitcher.setView(progressWrapper);
            // lp is the switcher's own params object and is changed in place, so the measure below
            // already sees the 66 dp square.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewSwitcher.getLayoutParams();
            lp.width = DisplayUtil.dp2px(context, 66);
            lp.height = lp.width;
            measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerHeight = getMeasuredHeight();
            viewSwitcher.setLayoutParams(lp);
            maxHeight = DisplayUtil.dp2px(context, 66);
            // Only style 1 installs a click handler; clearing it here stops taps on the animated
            // style from reaching the listener.
            contentView.setOnClickListener(null);
        } else if (style == 1) {
            progressStyle = style;
            LinearLayout tuangouButton;
            // Any Throwable while inflating the first layout falls back to the second, so the
            // switcher always gets a view.
            try {
                tuangouButton = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_tuangou_xiaomi, null);
            } catch (Throwable e){
                tuangouButton = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_tuangou, null);
            }
            viewSwitcher.setView(tuangouButton);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewSwitcher.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = DisplayUtil.dp2px(context, 75);
            viewSwitcher.setLayoutParams(lp);

            measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerHeight = getMeasuredHeight();
            maxHeight = DisplayUtil.dp2px(context, 75);
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while no listener has been set.
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick(v);
                    }
                }
            });
        } else {
            // Other styles show a plain ProgressBar. headerHeight and maxHeight are left unchanged.
            progressStyle = style;
            viewSwitcher.setView(new ProgressBar(context, null, android.R.attr.progressBarStyle));
        }
    }

    @Override
    public void setState(int state) {
        // Repeated states are ignored, so the frame animation is started or stopped only on a real
        // change.
        if (state == currentState) return;

        if (state == 3) {
            // The casts hold only for style -1, where the switcher's first child is an ImageView
            // with an AnimationDrawable.
            if (progressStyle == -1) {
                ((AnimationDrawable) ((ImageView) viewSwitcher.getChildAt(0)).getDrawable()).start();
            }
        } else if (state == 0) {
            if (progressStyle == -1) {
                ((AnimationDrawable) ((ImageView) viewSwitcher.getChildAt(0)).getDrawable()).stop();
            }
        }
        currentState = state;
    }

    @Override
    public void onMove(float delta) {
        // While collapsed, only a positive (downward) delta can start the pull.
        if (getVisiableHeight() > 0 || delta > 0) {
            if (rockView.getVisibility() != View.VISIBLE) rockView.setVisibility(View.VISIBLE);
            // Growth only happens while below maxHeight, and setVisibleHeight here clamps only at
            // 0. Example: at 60 with max 66, delta 20 gives 80. A negative delta always shrinks.
            if (maxHeight > getVisiableHeight() || delta < 0) {
                setVisibleHeight((int) delta + getVisiableHeight());
            }

            // Only states 0 to 2 follow the height; refreshing (3) and finished (4) ignore moves.
            // Example: headerHeight 50 and visible height 60 give state 2, while 45 gives state 0.
            if (currentState <= 2) {
                if (getVisiableHeight() > headerHeight) {
                    setState(2);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public boolean release() {
        boolean isOnRefresh = false;
        getVisiableHeight();
        // currentState < 3 rules out both refreshing and finished. Example: released at 70 with
        // headerHeight 50 in state 2 becomes state 3 and returns true.
        if (getVisiableHeight() > headerHeight && currentState < 3) {
            setState(3);
            isOnRefresh = true;
        }
        // A refresh parks the header at headerHeight; otherwise it collapses to 0 (in the example
        // above, 70 animates to 50).
        smoothScrollTo(currentState == 3 ? headerHeight : 0);

        return isOnRefresh;
    }

    @Override
    public void smoothScrollTo(final int destHeight) { //最终高度
        // Animates from the current visible height to destHeight over 300 ms, with each frame
        // applied through setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisiableHeight(), destHeight);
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
                // Only a full collapse restores the views, so a header parked at headerHeight
                // keeps its look.
                if (destHeight == 0) {
                    resetViews();
                }
            }
        });
    }

    @Override
    public void resetViews() {
        // Only the animated-image style has views to restore; other styles do nothing.
        if (progressStyle == -1) {
            ImageView progressBar = (ImageView) viewSwitcher.getChildAt(0);
            progressBar.setScaleX(1);
            progressBar.setScaleY(1);
            progressBar.setAlpha(1);

            // The arrow is placed at half the screen width minus the x44 dimension, the same start
            // point that start() uses but based on the screen rather than contentView.
            arrowView.setX(DisplayUtil.getScreenWidth(context) / 2 - context.getResources().getDimensionPixelSize(R.dimen.x44));
            arrowView.setAlpha(0);
            tipView.setAlpha(0);
            rockView.setAlpha(1);
            rockView.setScaleX(1);
            rockView.setScaleY(1);
            // Hidden again until the next pull, when onMove makes it visible.
            rockView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void reset() {
        smoothScrollTo(0);
        // For style -1, setState(0) also stops the frame animation if it was running.
        setState(0);
    }

    public void finishLoading() {
        // Only the clickable style finishes this way: it collapses, then 500 ms later switches
        // back to the animated style and resets.
        if (progressStyle != 1) return;
        smoothScrollTo(0);

        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressStyle(-1);
                reset();
            }
        }, 500);
    }

    @Override
    public int getState() {
        return currentState;
    }

    public int getVisiableHeight() {
        // The cast requires contentView to sit inside a LinearLayout.
        return ((LinearLayout.LayoutParams) contentView.getLayoutParams()).height;
    }

    @Override
    public void setVisibleHeight(int height) {
        // Unlike the base class, there is no upper clamp here, so animated values are applied as
        // given.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * 刷新结束：-1 样式播放箭头和提示动画后复位，1 样式回缩高度。
     */
    @Override
    public void start() {
        if (progressStyle == -1) {
            ImageView progressBar = (ImageView) viewSwitcher.getChildAt(0);
            ((AnimationDrawable) progressBar.getDrawable()).stop();
            // The arrow is made visible at alpha 0 so that the set below can fade it in.
            arrowView.setBackgroundResource(R.drawable.ic_lrecycleview_refresh_arrow);
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setAlpha(0);
            arrowView.setX(contentView.getWidth() / 2F - context.getResources().getDimensionPixelSize(R.dimen.x44));

            ObjectAnimator progressBarScaleXAnimator = ObjectAnimator.ofFloat(progressBar, "scaleX", 0F);
            ObjectAnimator progressBarScaleYAnimator = ObjectAnimator.ofFloat(progressBar, "scaleY", 0F);
            ObjectAnimator progressBarAlphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0F);

            ObjectAnimator arrowAlphaAnimator = ObjectAnimator.ofFloat(arrowView, "alpha", 1F);
            ObjectAnimator arrowScaleXAnimator = ObjectAnimator.ofFloat(arrowView, "scaleX", 0F, 1F);
            ObjectAnimator arrowScaleYAnimator = ObjectAnimator.ofFloat(arrowView, "scaleY", 0F, 1F);

            ObjectAnimator rockAlphaAnimator = ObjectAnimator.ofFloat(rockView, "alpha", 0F);
            ObjectAnimator rockScaleXAnimator = ObjectAnimator.ofFloat(rockView, "scaleX", 1F, 0F);
            ObjectAnimator rockScaleYAnimator = ObjectAnimator.ofFloat(rockView, "scaleY", 1F, 0F);
            // For 300 ms the progress image and rock view shrink and fade to 0 while the arrow
            // scales from 0 to 1 and fades in.
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(progressBarScaleXAnimator,
                    progressBarScaleYAnimator,
                    progressBarAlphaAnimator,
                    arrowAlphaAnimator,
                    arrowScaleXAnimator,
                    arrowScaleYAnimator,
                    rockAlphaAnimator,
                    rockScaleXAnimator,
                    rockScaleYAnimator);
            animatorSet.setDuration(300);
            // The end of the set chains to runArrowAnimation, which chains to runTextAnimation,
            // which sets state 4.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    runArrowAnimation();
                }
            });
            animatorSet.start();

            // Timing: 300 ms set, 450 ms delay, 120 ms slide and 200 ms fade make about 1070 ms to
            // state 4, so this 1500 ms reset comes after the chain.
            BaseApplication.postToMainHandlerDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 1500);
        } else if (progressStyle == 1) {
            // Example: with a visible height of 75 the header animates to 72, and the state
            // returns to 0.
            smoothScrollTo(getVisiableHeight() - 3);
            setState(0);
        }
    }

    public final void runArrowAnimation() {
        // Slides the arrow's translationX from half the content width minus x44 to half the
        // content width minus x33.
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(arrowView, "translationX",
                contentView.getWidth() / 2F - context.getResources().getDimensionPixelSize(R.dimen.x44),
                contentView.getWidth() / 2F - context.getResources().getDimensionPixelSize(R.dimen.x33));
        textAnimator.setDuration(120);
        // The delay counts from when this animator starts, which is the end of the 300 ms set in
        // start().
        textAnimator.setStartDelay(450);
        textAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runTextAnimation();
            }
        });
        textAnimator.start();
    }

    public final void runTextAnimation() {
        tipView.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 0F, 1F);
        alphaAnimator.setDuration(200);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State 4 marks the refresh as finished: onMove no longer changes it and release
                // cannot start a new refresh until reset sets 0.
                setState(4);
            }
        });
        alphaAnimator.start();
    }

    public void setHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }
}
