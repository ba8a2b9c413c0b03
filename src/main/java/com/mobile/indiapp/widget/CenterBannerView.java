/*
 * Shows a ViewPager of banner pages with a position indicator, and advances one page every
 * scrollDelay milliseconds while the view is visible. The layout must supply children with the ids
 * pager and indicator, which onFinishInflate looks up and setAdapter then uses. The timer is a
 * single delayed message (what 0x300) on BannerHandler. When it fires, scrollToNext moves one page
 * and queues the next message, so the loop keeps re-arming itself. Attach and visibility changes
 * restart the timer, detach clears the queue, and touching the pager pauses it until the finger
 * lifts.
 */
package com.mobile.indiapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callback.IntCallback;
import app.core2.NamedHandler;
import app.home.list.HomeCallback;

import java.lang.ref.WeakReference;
import com.gamefun.apk2v.R;

/**
 * 轮播图控件
 */
public class CenterBannerView extends RelativeLayout {
    public ViewPager pager;
    public BannerViewIndicator indicator;
    public PagerAdapter adapter;
    public int pageType;
    /**
     * Delay in milliseconds between automatic page changes; a new value takes effect the next time
     * a tick is queued.
     */
    public int scrollDelay = 8000; //8秒
    public IntCallback clickListener;
    /**
     * Holds only a weak reference back to this view, so a queued tick does not keep a detached
     * view reachable.
     */
    public BannerHandler handler = new BannerHandler(this);

    public CenterBannerView(Context context) {
        super(context);
    }

    public CenterBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CenterBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups must succeed before setAdapter, setCurrentItem or scrollToNext use the
        // pager and indicator.
        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible restarts the timer; while the view is unshown, scrollToNext
        // declines to advance and does not re-arm.
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        }
    }

    /** 设置数据适配器 */
    public void setAdapter(final HomeCallback adapter) {
        if (adapter == null) {
            return;
        }
        // Drops any tick still queued for the previous adapter before the pager's content is
        // replaced.
        handler.removeMessages(0x300);
        // The argument must also be a PagerAdapter, or this cast throws ClassCastException.
        this.adapter = (PagerAdapter) adapter;
        ((HomeCallback) this.adapter).setObserver(new IntCallback() {
            @Override
            public void onResult(int position) {
                if (clickListener != null) {
                    clickListener.onResult(position);
                }
            }
        });
        ((HomeCallback) this.adapter).setSelected(pageType);
        pager.setAdapter(this.adapter);
        pager.setOffscreenPageLimit(1);
        // The real item count, as opposed to the pager's page count, sizes the indicator and wraps
        // positions in onPageSelected.
        final int count = adapter.getRealCount();
        indicator.setCount(count);
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging cancels the pending tick so the pager does not jump under
                // the finger; lifting or cancelling queues a fresh full delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(0x300);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.removeMessages(0x300);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.sendEmptyMessageDelayed(0x300, scrollDelay);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessageDelayed(0x300, scrollDelay);
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions wrap onto indicator dots: with 3 real items, position 7 lights
                // dot 7 % 3 = 1.
                indicator.setPosition(position % count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the cycle with one tick; scrollToNext queues every later tick.
        handler.sendEmptyMessageDelayed(0x300, scrollDelay);
        setBackground(null);
    }

    public void setBannerViewItemClickListener(IntCallback callback) {
        clickListener = callback;
    }

    /** 设置当前显示条目 */
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
        if(adapter != null) {
            ((HomeCallback) adapter).setSelected(pageType);
        }
    }

    public void setScrollDelay(int scrollDelay) {
        this.scrollDelay = scrollDelay;
    }

    /** 开始轮播 */
    public void startAutoScroll() {
        // No timer starts when a HomeCallback adapter reports zero real items.
        if (adapter instanceof HomeCallback) {
            if (((HomeCallback)adapter).getRealCount() == 0) {
                return;
            }
        }
        if (!isShown() || getWindowVisibility() != View.VISIBLE) {
            return;
        }
        // Removing first keeps at most one tick pending, even when attach and both visibility
        // callbacks call this in a row.
        handler.removeMessages(0x300);
        handler.sendEmptyMessageDelayed(0x300, scrollDelay);
    }

    /** 停止轮播 */
    public void stopAutoScroll() {
        // Clears every message and callback on the handler, which stops the loop until
        // startAutoScroll runs again.
        handler.removeCallbacksAndMessages(null);
    }

    public final void scrollToNext() {
        if (getContext() == null || pager == null) return;
        // Returning here without re-queuing ends the loop; the visibility callbacks restart it.
        if(!isShown() || getWindowVisibility() != View.VISIBLE) return;
        int i = pager.getCurrentItem();
        // Moves one page forward with animation, for example from 4 to 5.
        pager.setCurrentItem(++i, true);
        handler.removeMessages(0x300);
        handler.sendEmptyMessageDelayed(0x300, scrollDelay);
    }


    /**
     * Runs scrollToNext for any message it receives, as long as the view has not been collected.
     */
    public static class BannerHandler extends NamedHandler {
        public final WeakReference<CenterBannerView> viewRef;

        public BannerHandler(CenterBannerView viewRef) {
            super("DiscoverBannerViewMyHandler");
            this.viewRef = new WeakReference<>(viewRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CenterBannerView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.scrollToNext();
        }
    }
}
