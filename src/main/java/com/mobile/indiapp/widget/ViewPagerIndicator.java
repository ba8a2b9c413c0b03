/*
 * Draws one dot per page and highlights the current one. setViewPager records the page count and
 * the current item, and registers this view as the pager's listener after removing it from any
 * earlier pager. From then on, onPageSelected moves the highlight. onMeasure sizes the row from
 * count, radius and gap, and onDraw centres the dots in the actual width. count is whatever the
 * caller passes; it is never read from the pager's adapter.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one a page; the current page's dot is drawn in the accent
 * colour and follows the pager.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = 0xFF4A90E2;
    private static final int NORMAL_COLOR = 0x66999999;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager viewPager;
    public int count;
    public int position;
    public float radius;
    public float gap;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius 3 dp and gap 8 dp are converted to pixels for this screen's density.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    /**
     * Follows the pager from its current page; count is the number of pages to show dots for.
     */
    public void setViewPager(ViewPager pager, int count) {
        // Unhooking the old pager keeps a single pager driving the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        this.count = count;
        // Starts from the pager's current page, so the dots are right before any page change
        // arrives.
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(this);
        // The measured width depends on count, so a new count needs a fresh layout as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Same as setViewPager.
     */
    public void bindViewPager(ViewPager pager, int count) {
        setViewPager(pager, count);
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    /**
     * Only a settled page moves the highlight; it jumps from dot to dot instead of sliding during
     * a swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus gaps plus padding, e.g. 4 dots, radius 6 and gap 16 give 48 + 48 = 96 px
        // before padding; count 0 gives only the padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one page, nothing is drawn, although the measured space remains.
        if (count <= 1) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // x is the centre of the first dot: the row is centred in the full width, and padding is
        // not subtracted here.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
