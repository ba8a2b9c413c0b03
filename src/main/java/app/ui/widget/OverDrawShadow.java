/*
 * Draws a short gradient shadow below an anchor view inside an OverDrawLayout. The layout passes
 * itself in onAttach, and each onLayoutChanged finds the anchor by id to place the shadow. The
 * shadow runs from the anchor's bottom down mShadowHeight pixels, across the given left and right.
 * onDraw only paints the drawable within those bounds.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.util2.DisplayUtil;

import com.mobile.indiapp.appdetail.widget.OverDrawLayout;

public class OverDrawShadow implements OverDrawLayout.OverDrawListener {
    public Drawable mShadow;
    public int mAnchorId;
    public int mShadowHeight;
    public OverDrawLayout mLayout;

    public OverDrawShadow(Context context, int anchorId) {
        mAnchorId = anchorId;
        // Top-to-bottom gradient between the two given colors.
        mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x1c000000, 0x00000000});
        // 3dp converted to pixels for the context's density.
        mShadowHeight = DisplayUtil.dp2px(context, 3.0F);
    }

    @Override
    public void onDraw(Canvas c) {
        // Saving and restoring leave the canvas state unchanged for whatever the layout draws
        // next.
        int save = c.save();
        mShadow.draw(c);
        c.restoreToCount(save);
    }

    @Override
    public void onAttach(OverDrawLayout layout) {
        mLayout = layout;
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        // Needs onAttach first. If the anchor is missing, the previous bounds remain.
        View view = mLayout.findViewById(mAnchorId);
        if (view != null) {
            // Example: an anchor bottom of 200 with a 3dp shadow at density 2 gives vertical
            // bounds from 200 to 206.
            mShadow.setBounds(left, view.getBottom(), right,view.getBottom() + mShadowHeight);
        }
    }

    @Override
    public void onDetach(OverDrawLayout layout) {
        mLayout = null;
    }

}
