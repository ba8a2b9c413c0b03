/*
 * Pull-to-refresh header with an arrow, its shadow and a loading image animated by TipAnimator.
 * setVisibleHeight stretches the inner content and bottom layouts with the pulled height within
 * fixed bounds. setState cancels the three pending runnables before acting, so only work posted
 * for the latest state survives. When a refresh completes, setReadyRunnable calls
 * startFadeOut(true), which stops the animation and fades the success image and shadow, then posts
 * the result tip at 400 ms and a reset at 1500 ms.
 */
package com.mobile.indiapp.widget.xrecycler;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.refresh.TipAnimator;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.BaseApplication;

/**
 * Refresh Header
 * 包含箭头,旋转图片等功能
 */
public class HomeArrowRefreshHeader extends BaseRefreshHeader {

    public ImageView successImage;
    public ImageView arrowImage;
    public TextView tipText;
    public ImageView loadingImage;
    public TipAnimator loadingAnimator;
    public ImageView arrowShadow;
    public RelativeLayout bottomLayout;
    public RelativeLayout contentLayout;
    /**
     * Subtracted from the visible height to size the bottom layout.
     */
    public int bottomOffset;
    /**
     * Lower bound for the content layout's height, however little the header is pulled.
     */
    public int headerMinHeight;
    /**
     * Posted 1500 ms into a fade-out; it resets only if the state is still 3.
     */
    public Runnable resetRunnable;
    public Runnable showResultRunnable;
    /**
     * Posted by refreshComplete to start the fade-out once the minimum display time has passed.
     */
    public Runnable setReadyRunnable;

    public HomeArrowRefreshHeader(Context context) {
        super(context);
        // Both constructors call initView, so every view and runnable is ready once the object is
        // built.
        initView(context);
    }

    public HomeArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        this.context = context;
        ViewGroup headerContainer = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.view_home_arrow_refresh_header, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        this.addView(headerContainer, contentLp);
        setGravity(Gravity.BOTTOM);

        contentView = findViewById(R.id.content_layout);
        ImageView bgImage = contentView.findViewById(R.id.bg_image);
        contentLayout = contentView.findViewById(R.id.content_layout_origin);
        bottomLayout = contentView.findViewById(R.id.layout_bottom);
        arrowImage = contentView.findViewById(R.id.home_arrow_image);
        arrowShadow = contentView.findViewById(R.id.home_arrow_shadow);
        successImage = contentView.findViewById(R.id.success_image);
        loadingImage = contentView.findViewById(R.id.home_loading_image);
        // The animator's stopped flag is what startFadeOut checks before doing anything.
        loadingAnimator = new TipAnimator(DisplayUtil.dp2px(context, 13.0F), arrowImage, arrowShadow, DisplayUtil.dp2px(context, 18.0F),
                loadingImage, DisplayUtil.dp2px(context, 35.0F));

        tipText = contentView.findViewById(R.id.tip_text);
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // headerHeight comes from measuring the inflated layout, while maxHeight is a fixed 160
        // dp.
        headerHeight = getMeasuredHeight();
        maxHeight = DisplayUtil.dp2px(this.context, 160.0F);
        headerMinHeight = DisplayUtil.dp2px(context, 120.0F);
        bottomOffset = DisplayUtil.dp2px(context, 10.0F);
        setReadyRunnable = new Runnable() {
            @Override
            public void run() {
                startFadeOut(true);
            }
        };

        resetRunnable = new Runnable() {
            @Override
            public void run() {
                if (state == 3) {
                    reset();
                }
            }
        };

        showResultRunnable = new Runnable() {
            @Override
            public void run() {
                if (getState() == 3) {
                    if (isSuccess) {
                        tipText.setText(R.string.refresh_success_text);
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setTextColor(HomeArrowRefreshHeader.this.context.getResources().getColor(R.color.color_3ab366));
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_correct);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tipText.setCompoundDrawables(null, drawable, null, null);
                        StatisticsManager.getInstance().logEvent("10010", "177_2_1_0_1");
                    } else {
                        tipText.setText(R.string.refresh_Failure);
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setTextColor(HomeArrowRefreshHeader.this.context.getResources().getColor(R.color.color_e25c5c));
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_erro);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tipText.setCompoundDrawables(null, drawable, null, null);
                        StatisticsManager.getInstance().logEvent("10010", "177_2_1_0_2");
                    }

                    // Moves the result tip to 30 dp from the top; the delayed state-0 task moves
                    // it back to 15 dp.
                    RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)tipText.getLayoutParams();
                    tipParams.topMargin = DisplayUtil.dp2px(HomeArrowRefreshHeader.this.context, 30.0F);
                }
            }
        };
    }

    @Override
    public void setState(final int state) {
        this.state = state;
        // Clearing every pending runnable keeps a fade, result or reset from a previous refresh
        // out of the new state.
        BaseApplication.removeFromMainHandler(setReadyRunnable);
        BaseApplication.removeFromMainHandler(showResultRunnable);
        BaseApplication.removeFromMainHandler(resetRunnable);
        switch (state) {
            case 0: // pulling
                // The pulling tip is applied 300 ms later and only if the state is still 0. This
                // restores the alphas lowered by the fade, and startFadeOut(false) stops a running
                // animator without fading.
                BaseApplication.postToMainHandlerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HomeArrowRefreshHeader.this.state == 0) {
                            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)tipText.getLayoutParams();
                            tipParams.topMargin = DisplayUtil.dp2px(context, 15.0F);
                            tipText.setText(R.string.pull_to_refresh);
                            tipText.setTextColor(context.getResources().getColor(R.color.color_9a9ca1));
                            tipText.setCompoundDrawables(null, null, null, null);
                            tipText.setVisibility(View.VISIBLE);
                            successImage.setAlpha(1f);
                            arrowShadow.setAlpha(1f);
                            HomeArrowRefreshHeader.this.startFadeOut(false);
                        }
                    }
                }, 300);



                break;
            case 2: // release to refresh
                tipText.setText(R.string.release_to_refresh);
                break;
            case 3: // refreshing
                // Starting the animator clears its stopped flag, which startFadeOut relies on to
                // act exactly once per refresh.
                loadingAnimator.start();
                successImage.setAlpha(1f);
                arrowShadow.setAlpha(1f);
                tipText.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public boolean release() {
        // Logs only a release past headerHeight before a refresh has started; the gesture itself
        // is handled by the base class.
        if (getVisibleHeight() > headerHeight && state < 3) {
            StatisticsManager.getInstance().logEvent("10001", "177_2_1_0_0");
        }
        return super.release();
    }

    @Override
    public void setVisibleHeight(int height) {
        // The base class gets the raw height; only the inner layouts use the clamped value. With
        // min 240, max 320 and offset 20 px, a height of 100 gives content 240 and bottom 80, and
        // 400 gives content 320 and bottom 300.
        super.setVisibleHeight(height);
        if (height < 0) {
            height = 0;
        }

        if (height > maxHeight) {
            height = maxHeight;
        }

        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
        if (height > headerMinHeight) {
            contentLp.height = height;
        } else {
            contentLp.height = headerMinHeight;
        }
        contentLayout.setLayoutParams(contentLp);

        // The bottom layout trails the visible height by bottomOffset and never goes below zero.
        int bottomHeight = height - bottomOffset;
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
        if (bottomHeight < 0) {
            bottomHeight = 0;
        }
        bottomLp.height = bottomHeight;
        bottomLayout.setLayoutParams(bottomLp);
    }

    @Override
    public void refreshComplete() {
        // 显示刷新结果
        if (getState() == 3) {
            long interval = System.currentTimeMillis() - lastUpdateTime;
            // A refresh that ran 3500 ms or more fades now. Otherwise it waits until 1400 ms
            // (success) or 3500 ms (failure) after lastUpdateTime: at 500 ms that is 900 or 3000
            // ms. delta is negative only for a success between 1400 and 3500 ms.
            if (interval >= 3500) {
                startFadeOut(true);
            } else {
                long delta = isSuccess ? 1400 - interval : 3500 - interval;
                if (delta < 0) {
                    startFadeOut(true);
                } else {
                    BaseApplication.postToMainHandlerDelayed(setReadyRunnable, delta);
                }
            }
        }
    }

    public final void startFadeOut(boolean isSuccess) {
        // Does nothing once the animator is stopped, so repeated calls never post the result
        // twice. The parameter chooses fade or plain stop, while showResultRunnable reads the
        // isSuccess field.
        if (!loadingAnimator.stopped) {
            loadingAnimator.stop();
            if (isSuccess) {
                PropertyValuesHolder valuesHolder= PropertyValuesHolder.ofFloat("Alpha",1.0f,0.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        successImage, valuesHolder);
                animator.setDuration(600);
                animator.start();
                ObjectAnimator shadowAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        arrowShadow, valuesHolder);
                shadowAnimator.setDuration(600);
                shadowAnimator.start();

                // The result tip appears 400 ms into the 600 ms fade, and the reset check follows
                // at 1500 ms.
                BaseApplication.postToMainHandlerDelayed(showResultRunnable, 400);
                BaseApplication.postToMainHandlerDelayed(resetRunnable, 1500);
            }
        }
    }

}
