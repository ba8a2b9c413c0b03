/*
 * Header background that paints through a BubbleLoader, with a height that grows with the scroll
 * offset, unless the view has a background drawable. initView fixes the expanded and collapsed
 * heights, and setScrollOffset feeds the painted height. setColor and setProgress pass through to
 * the loader and redraw.
 */
package com.mobile.indiapp.appdetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import app.detail.helper.GeometryUtil;
import app.detail.helper.StatusBarUtil;
import c.m.a.d.loading.BubbleLoader;
import com.mobile.indiapp.R;

public class HeaderBackgroundView extends ImageView {
    public int expandedHeight;
    public int collapsedHeight;
    public int scrollOffset;
    public BubbleLoader gradient;

    public int color;

    {
        // The instance initializer runs before the constructor bodies, so initView hands this
        // color to the loader; setColor later changes only the loader, not this field.
        color = 0xFF0058C4;
    }

    public HeaderBackgroundView(Context context) {
        super(context);
        initView();
    }

    public HeaderBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeaderBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        gradient = new BubbleLoader(getContext(), color);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        // Both heights include the status bar: 143dp and 90dp below it.
        expandedHeight = statusBarHeight + GeometryUtil.dpToPx(getContext(),
                143, TypedValue.COMPLEX_UNIT_DIP);
        collapsedHeight = statusBarHeight + GeometryUtil.dpToPx(getContext(),
                90, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setScrollOffset(float scrollOffset) {
        // Clamped to 0..collapsedHeight, e.g. -20 gives 0, so the painted height stays between
        // expandedHeight and expandedHeight + collapsedHeight.
        this.scrollOffset = (int) Math.max(0, Math.min(collapsedHeight, scrollOffset));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() == null) {
            gradient.draw(canvas, getWidth(), expandedHeight + scrollOffset);
        } else {
            setImageResource(R.drawable.bg_details_stripe);
        }

    }

    public void setColor(int color) {
        this.gradient.applyBaseColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.gradient.setScale(progress, progress);
        invalidate();
    }
}
