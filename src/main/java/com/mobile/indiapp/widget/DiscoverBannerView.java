/*
 * Banner carousel that wraps a ViewPager, an indicator and a static auto-scroll handler that
 * advances one page every scrollDelay milliseconds. The handler holds the view weakly and calls
 * scrollToNext, which moves forward and queues the next message. startAutoScroll and
 * stopAutoScroll are driven by attach, detach and visibility changes. Touches pause scrolling and
 * restart it on release, and setAdapter installs data, the indicator count and these listeners.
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

import app.home.list.HomeCallback;
import app.core2.NamedHandler;
import app.util2.DisplayUtil;
import callback.IntCallback;

import com.gamefun.apk2v.R;

import java.lang.ref.WeakReference;

public class DiscoverBannerView extends RelativeLayout {

    /**
     * Message 768 is the only auto-scroll message. Any message that reaches a still-live view
     * advances it one page.
     */
    public static class AutoScrollHandler extends NamedHandler {

        public final WeakReference<DiscoverBannerView> viewRef;

        public AutoScrollHandler(DiscoverBannerView view) {
            super("DiscoverBannerViewMyHandler");
            viewRef = new WeakReference<DiscoverBannerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscoverBannerView view = viewRef.get();
            if (view == null) {
                return;
            }
            advance(view);
        }

    }

    public static void advance(DiscoverBannerView view) {
        view.scrollToNext();
    }

    public AutoScrollHandler scrollHandler = new AutoScrollHandler(this);

    public ViewPager viewPager;

    public PagerAdapter adapter;

    public BannerViewIndicator indicator;

    /**
     * Delay in milliseconds between automatic page moves. Changing it affects only messages queued
     * afterwards.
     */
    public int scrollDelay = 8000;

    public int pageType;

    public IntCallback itemClickListener;

    public DiscoverBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverBannerView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DiscoverBannerView(Context context, AttributeSet attrs, int defStyle) {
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
        viewPager = findViewById(R.id.view_pager);
        // A negative margin of 10dp makes neighbouring pages overlap slightly.
        viewPager.setPageMargin(-DisplayUtil.dp2px(getContext(), 10.0F));
        indicator = findViewById(R.id.indicator);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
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

    /**
     * Pending auto-scroll messages are dropped first so an old timer does not advance the new
     * data. The argument must also be a PagerAdapter, because it is cast to one.
     */
    public void setAdapter(HomeCallback adapter) {
        if (adapter == null) {
            return;
        }
        scrollHandler.removeMessages(768);
        this.adapter = (PagerAdapter) adapter;
        ((HomeCallback) this.adapter).setObserver(new IntCallback() {
            @Override
            public void onResult(int position) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onResult(position);
                }
            }
        });
        ((HomeCallback) this.adapter).setSelected(pageType);
        viewPager.setAdapter(this.adapter);
        viewPager.setOffscreenPageLimit(1);
        // The indicator shows real items, while pager positions may run past that count.
        final int count = adapter.getRealCount();
        indicator.setCount(count);
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging cancels the pending advance. Lifting or cancelling queues a
                // new one after the full delay. Returning false leaves the pager to handle the
                // touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        scrollHandler.sendEmptyMessageDelayed(768, getScrollDelay());
                        break;
                    case MotionEvent.ACTION_DOWN:
                        scrollHandler.removeMessages(768);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollHandler.removeMessages(768);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollHandler.sendEmptyMessageDelayed(768, getScrollDelay());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps pager position onto the real item count. For example, with 3 items,
                // position 7 lights dot 1.
                getIndicator().setPosition(position % count);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Auto-scroll starts here without the shown and visible checks in startAutoScroll;
        // scrollToNext still refuses to move an unseen banner.
        scrollHandler.sendEmptyMessageDelayed(768, scrollDelay);
        setBackground(null);
    }

    public IntCallback getItemClickListener() {
        return itemClickListener;
    }

    public void setBannerViewItemClickListener(IntCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPageType(int type) {
        this.pageType = type;
        if (adapter != null) {
            ((HomeCallback) adapter).setSelected(type);
        }
    }

    public void setScrollDelay(int scrollDelay) {
        this.scrollDelay = scrollDelay;
    }

    public void startAutoScroll() {
        // No scrolling when the adapter reports zero real items.
        if (adapter instanceof HomeCallback && ((HomeCallback) adapter).getRealCount() == 0) {
            return;
        }
        // Starts only when the view is shown in a visible window. The remove-then-send order keeps
        // one pending message even when attach and visibility callbacks both fire.
        if (isShown() && getWindowVisibility() == View.VISIBLE) {
            scrollHandler.removeMessages(768);
            scrollHandler.sendEmptyMessageDelayed(768, scrollDelay);
        }
    }

    public void stopAutoScroll() {
        // Clears every message and callback on this handler, not just message 768.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    public final void scrollToNext() {
        // Off screen, the advance is skipped and nothing is requeued, so scrolling stays stopped
        // until startAutoScroll runs again.
        if (getContext() == null || viewPager == null || !isShown()
                || getWindowVisibility() != View.VISIBLE) {
            return;
        }
        int i = viewPager.getCurrentItem();
        // Always moves forward one position without wrapping, so endless cycling depends on the
        // adapter serving positions beyond its real count.
        int next = i + 1;
        viewPager.setCurrentItem(next, true);
        scrollHandler.removeMessages(768);
        scrollHandler.sendEmptyMessageDelayed(768, scrollDelay);
    }

    private int getScrollDelay() {
        return scrollDelay;
    }

    private BannerViewIndicator getIndicator() {
        return indicator;
    }
}
