/*
 * A ViewPager that resumes and pauses pages whose adapter objects are TaskControllers, following
 * the swipe. pendingPosition holds the page being revealed while dragging, or the page last
 * settled on. A page that was revealed but not landed on is paused once scrolling stops.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core2.TaskController;

public class TabViewPager extends ViewPager {

    public int pendingPosition;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int current = getCurrentItem();
        int move = positionOffsetPixels;

        if (move > 0) {// 页面滑动中
            if (position < current) {
                pendingPosition = position;
            } else if (position == current) { // 滑动到下页
                pendingPosition = position + 1;
            }

            resumePage(pendingPosition);
        } else { // 页面已停止滑动
            if (pendingPosition != position) {// 切换了
                pausePage(pendingPosition);
                pendingPosition = position;
            }
            resumePage(pendingPosition);
        }
    }

    /**
     * Gets the page object from the adapter with instantiateItem; returns null when there is no
     * adapter or the object is not a TaskController.
     */
    public final TaskController getPageAt(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            Object page = adapter.instantiateItem(this, position);
            if (page instanceof TaskController) {
                return (TaskController) page;
            }
        }
        return null;
    }

    /**
     * The isActive checks keep repeated scroll callbacks from pausing or resuming a page twice.
     */
    public final void pausePage(int position) {
        TaskController task = getPageAt(position);
        if (task != null && task.isActive()) {
            task.pauseLoading();
        }
    }

    public final void resumePage(int position) {
        TaskController task = getPageAt(position);
        if (task != null && !task.isActive()) {
            task.resumeLoading();
        }
    }
}
