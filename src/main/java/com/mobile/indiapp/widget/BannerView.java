/*
 * Shows a centred ViewPager of ad pages, narrower than the screen, with a depth transform and a
 * dot indicator, and pages it forward on a main-thread timer. Layout attributes are read in the
 * constructor, and initViews sizes the pager once inflation finishes. setAdapter and setData must
 * come after that, because they use viewPager and indicator. AutoScrollTask is posted on handler:
 * it starts on attach or when the view becomes visible, stops on detach or while the user drags,
 * and starts again when scrolling goes idle. resetPosition jumps the pager to a multiple of
 * itemCount well past zero, and page positions map back to items by modulo.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import app.home.list.BasePagerAdapter;
import app.util2.DisplayUtil;

import com.mobile.indiapp.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 可自动播放的循环滚动广告
 */
public class BannerView extends FrameLayout {

    /**
     * Set only through setAdapter; notifyDataChanged and resetPosition read its size, and a null
     * adapter makes both of them skip their work.
     */
    public BasePagerAdapter adapter;

    /** 横向占比，页面宽度占屏幕宽度的比例*/
    public float pageWidthRatio = 0.8F;
    public float pageHeightRatio = 0.7F;
    public float minScale = 0.6F;

    // ~~~~~~~~~配置~~~~~~~~~
    /** 每个广告位停留的时间*/
    public long switchInterval = 4000L;
    /** 滚动动画的时长*/
    public long scrollDuration = 1200L;
    public boolean infiniteLoop;
    /** 是否自动切换页面*/
    public boolean autoPlayEnabled = true;
    /** 页面高度相对宽度的比例*/
    public float aspectRatio;

    public ViewPager viewPager;

    public View rootView;
    public BannerViewIndicator indicator;
    /**
     * Bound to the main looper, so the auto-scroll task runs on the UI thread, where it may touch
     * the pager.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**控制滚动*/
    public AutoScrollTask autoScrollTask;

    /**
     * Real number of items, refreshed from adapter.getSize() in notifyDataChanged and
     * resetPosition; onPageSelected divides by it to map pager positions to indicator dots.
     */
    public int itemCount;
    /**
     * Pixel height computed in initViews as pager width times aspectRatio plus the indicator strip
     * height; setAdapter passes it to the adapter.
     */
    public float pagerHeight;

    // ~~~~~~~~~滚动速度相关~~~~~~~~~
    /** 是否已经安装过scroller*/
    public boolean scrollerInstalled = false;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Each attribute falls back to the field's current value, so the field initializers act as
     * defaults; the long fields go through int because TypedArray.getInteger returns int.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);

        pageWidthRatio = typedArray.getFloat(R.styleable.BannerView_bv_width_ratio,
                pageWidthRatio);

        pageHeightRatio = typedArray.getFloat(R.styleable.BannerView_bv_x_height_ratio, pageHeightRatio);
        minScale = typedArray.getFloat(R.styleable.BannerView_bv_min_scale, minScale);
        switchInterval = typedArray.getInteger(R.styleable.BannerView_bv_y_switch_interval, (int) switchInterval);
        scrollDuration = typedArray.getInteger(R.styleable.BannerView_bv_duration, (int)scrollDuration);
        infiniteLoop = typedArray.getBoolean(R.styleable.BannerView_bv_endless, infiniteLoop);
        autoPlayEnabled = typedArray.getBoolean(R.styleable.BannerView_bv_flip_auto, autoPlayEnabled);
        aspectRatio = typedArray.getFloat(R.styleable.BannerView_bv_ratio, aspectRatio);
        typedArray.recycle();
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    public float getPagerHeight() {
        return pagerHeight;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The task is created on the first attach, and until then startAutoScroll does nothing, so
        // visibility callbacks that arrive before attach cannot start the timer.
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        }
        if (autoPlayEnabled) {
            startAutoScroll();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending post, so no timer keeps running for a detached view.
        stopAutoScroll();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // readAttributes already ran in the constructor, so initViews sizes the pager with the
        // configured ratios.
        initViews();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Calling this more than once is harmless: AutoScrollTask.start removes any pending post
        // before posting again.
        if (visibility == VISIBLE && autoPlayEnabled) {
            startAutoScroll();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && autoPlayEnabled) {
            startAutoScroll();
        }
    }

    public void setAdapter(BasePagerAdapter adapter) {
        this.adapter = adapter;
        // viewPager comes from initViews, so this must be called after inflation has finished.
        viewPager.setAdapter(adapter);
        adapter.setScale(pagerHeight);
    }

    /**
     * Swaps ViewPager's private mScroller, by reflection, for a decelerating Scroller whose
     * four-argument startScroll uses the given duration; the five-argument form keeps the caller's
     * duration. The install happens once: the flag is set after the attempt even when reflection
     * throws, and the duration captured by the first call stays for later calls.
     */
    public void setAnimationScroll(final int duration) {

        if (!scrollerInstalled) {
            try {
                Field mScroller;
                // Replaces the pager's own scroller.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);

                final Scroller scroller = new Scroller(getContext(), new DecelerateInterpolator()) {

                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                        super.startScroll(startX, startY, dx, dy, duration);
                    }

                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy) {
                        super.startScroll(startX, startY, dx, dy, duration);
                    }
                };
                viewPager.setDrawingCacheEnabled(true);
                viewPager.setAlwaysDrawnWithCacheEnabled(true);
                mScroller.set(viewPager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
            scrollerInstalled = true;
        }


    }

    /**
     * With null data or no adapter the banner is left unchanged; otherwise the items replace the
     * adapter's and the pager is repositioned.
     */
    public void setData(List datas) {
        if (adapter != null && datas != null) {
            adapter.setItems(datas);
            notifyDataChanged();
        }
    }

    /**
     * Resets the indicator to the first dot; resetPosition then lands on a multiple of itemCount,
     * which is item 0, so dot and page agree.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            itemCount = adapter.getSize();
            indicator.setCount(itemCount);
            indicator.setPosition(0);

            resetPosition();
        }
    }

    public void resetPosition() {
        itemCount = adapter != null ? adapter.getSize() : 0;
        if (itemCount == 0) {
            return;
        }

        int currentItem = viewPager.getCurrentItem();
        // Every branch leaves a multiple of itemCount. With 3 items: from page 0 the else branch
        // jumps to 15; from page 14 (above 12) the remainder 2 is subtracted, giving 12; from page
        // 15 the remainder is 0 and nothing moves. With a single item the position only grows by 3
        // once it is past 4.
        if (currentItem > itemCount * 4) {
            // 若到接近边界
            if (itemCount > 1) {
                // 并且还可以继续循环
                if (currentItem % itemCount == 0) {
                    // 看看之前是否是真实项的开头，若是，则无所谓
                    return;
                }

                // 否则回退到当前位置减去余数的位置
                currentItem = Math.max(0, currentItem - (currentItem % itemCount));
            } else {
                // 再往上涨3项
                currentItem += 3;
            }
        } else {
            // 否则跳到第5轮的起始位置
            currentItem = itemCount * 5;
        }
        // No animation, so the jump to a distant page is not shown as a swipe.
        viewPager.setCurrentItem(currentItem, false);
    }

    public final void initViews() {
        rootView = this;
        viewPager = rootView.findViewById(R.id.view_pager);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        // Example: a 1080 px screen at ratio 0.8 gives an 864 px wide pager; with aspectRatio 0.5
        // its height is 432 px plus the indicator height dimension.
        layoutParams.width = (int) (DisplayUtil.getScreenWidth(getContext()) * pageWidthRatio);
        pagerHeight = layoutParams.width * aspectRatio + getContext().getResources().getDimensionPixelOffset(R.dimen.banner_indicator_height);
        layoutParams.height = (int) pagerHeight;

        layoutParams.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        // Keeps two pages on each side of the current one created, so the transformer has
        // neighbours to scale and fade.
        viewPager.setOffscreenPageLimit(2);

        indicator = rootView.findViewById(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position back to an item: with 3 items, position 16 lights dot 1.
                int realPosition = position % itemCount;
                indicator.setPosition(realPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle stops the timer, and returning to idle restarts it, so a
                // manual swipe always gets a full interval.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (isAutoPlay(BannerView.this)) {
                        startAutoScroll();
                    }
                } else {
                    stopAutoScroll();
                }
            }
        });
    }

    public void startAutoScroll() {
        // Runs only after attach has created the task and while the view and its window are
        // visible; each start also makes sure the custom scroller is installed with
        // scrollDuration.
        if (autoScrollTask != null && isShown() && getWindowVisibility() == VISIBLE) {
            autoScrollTask.start();

            setAnimationScroll((int) scrollDuration);
        }
    }

    public void stopAutoScroll() {
        if (autoScrollTask == null) {
            return;
        }
        autoScrollTask.stop();
    }

    /**
     * Runnable posted on handler: start replaces any pending post with one delayed by
     * switchInterval, stop removes it, and run moves one page and posts itself again.
     */
    public class AutoScrollTask implements Runnable {

        public AutoScrollTask() {
        }

        public void start() {
            handlerOf(BannerView.this).removeCallbacks(this);
            handlerOf(BannerView.this).postDelayed(this, intervalOf(BannerView.this));
        }

        public void stop() {
            handlerOf(BannerView.this).removeCallbacks(this);
        }

        @Override
        public void run() {
            // When the banner is hidden the task does not repost, so the loop ends until a
            // visibility or attach callback calls startAutoScroll again.
            if (isShown() && getWindowVisibility() == VISIBLE) {
                int currentItem = pagerOf(BannerView.this).getCurrentItem();
                if (pagerOf(BannerView.this).getAdapter() != null) {
                    // 最后一个则重置当前页面
                    if (currentItem == pagerOf(BannerView.this).getAdapter().getCount() - 1) {
                        pagerOf(BannerView.this).setCurrentItem(0, false);
                    } else {
                        pagerOf(BannerView.this).setCurrentItem(currentItem + 1, true);
                    }
                }

                handlerOf(BannerView.this).postDelayed(this, intervalOf(BannerView.this));
            }
        }
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position >= -1 && position <= 1) {
                final float MIN_SCALE = 0.95F;
                final float SCALE_RANGE = 1 - MIN_SCALE;
                // ratio is 1 at the centre and reaches its 0.95 floor once |position| is 0.05, so
                // nearly every page off the centre is drawn at 95%.
                float ratio = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Screen width is divided by 15 in integer arithmetic: on a 1080 px screen a page
                // at position 1 moves 72 px to the left, pulling neighbours toward the centre.
                page.setTranslationX( - (float)(DisplayUtil.getScreenWidth(getContext()) / 15) * position);
                page.setScaleX(ratio);
                page.setScaleY(ratio);

                float MIN_ALPHA = 0.6F;

                // Maps ratio 0.95..1 linearly to alpha 0.6..1: ratio 0.98 gives (0.03 / 0.05) *
                // 0.4 + 0.6 = 0.84.
                page.setAlpha((ratio - MIN_SCALE) / SCALE_RANGE * (1 - MIN_ALPHA) + MIN_ALPHA);
                // Pages tilt up to 15 degrees about the Y axis, opposite in sign to their offset.
                page.setRotationY(-15 * position);
            }
        }
    }

    /**
     * Static accessors that the inner classes and listener use to read the outer instance's
     * fields.
     */
    public static Handler handlerOf(BannerView bannerView) {
        return bannerView.handler;
    }

    public static long intervalOf(BannerView bannerView) {
        return bannerView.switchInterval;
    }

    public static ViewPager pagerOf(BannerView bannerView) {
        return bannerView.viewPager;
    }

    public static boolean isAutoPlay(BannerView bannerView) {
        return bannerView.autoPlayEnabled;
    }

    public static BannerViewIndicator indicatorOf(BannerView bannerView) {
        return bannerView.indicator;
    }

}
