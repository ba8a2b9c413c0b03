/*
 * A tab item with a badge TextView that starts hidden. setBadgeCount shows either a number or a
 * small empty dot, and setCurrentTabSelect swaps between two prebuilt stroked backgrounds so the
 * badge contrasts with the tab's selected state. hideBadge hides the badge again.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;

import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

public class TabRedPointItemView extends TabItemView {

    public TextView mBadgeView;

    public Drawable unSelectedBadge;
    public Drawable selectedBadge;

    public TabRedPointItemView(Context context) {
        super(context);
    }

    public TabRedPointItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the superclass constructor and replaces the base layout with the badge layout,
     * then assigns the shared child fields.
     */
    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_red_point_item, this);
        desc = findViewById(R.id.description);
        icon = findViewById(R.id.icon);
        mBadgeView = findViewById(R.id.unread_count);
        dockView = findViewById(R.id.bottom_dock_view);
        // Shifts the badge 4 dp to the left of its laid-out position.
        mBadgeView.setTranslationX(DisplayUtil.dp2px(getContext(), -4.0f));
        mBadgeView.setVisibility(GONE);

        // The two backgrounds pass the theme main color and white in swapped order for the first
        // and third arguments. The theme color is read once here.
        unSelectedBadge = DrawableFactory.createStrokedRect(ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color),
                DisplayUtil.dp2px(getContext(), 8.0f), Color.WHITE, DisplayUtil.dp2px(getContext(), 1.5f));
        selectedBadge = DrawableFactory.createStrokedRect(Color.WHITE,
                DisplayUtil.dp2px(getContext(), 8.0f),
                ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color),
                DisplayUtil.dp2px(getContext(), 1.5f));
    }

    /**
     * The badge text color is the opposite of the background in each state: white on the
     * unselected badge, the theme color on the selected one.
     */
    public void setCurrentTabSelect(boolean isSelect) {
        if (mBadgeView != null) {
            if (!isSelect) {
                mBadgeView.setBackground(unSelectedBadge);
                mBadgeView.setTextColor(Color.WHITE);
            } else {
                mBadgeView.setBackground(selectedBadge);
                mBadgeView.setTextColor(ThemeManager.getInstance(getContext()).getColor(R.attr.theme_main_color));
            }
        }
    }

    /**
     * Any call makes the badge visible. A positive count shows the number at 16 dp height with
     * wrapping width, and 0 or less shows an empty 10 dp square. The layout params are changed in
     * place, so requestLayout is needed for the new size to apply.
     */
    public void setBadgeCount(int badgeCount) {
        mBadgeView.setVisibility(VISIBLE);
        if (badgeCount > 0) {
            mBadgeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBadgeView.getLayoutParams().height = DisplayUtil.dpToPx(16.0f);
            mBadgeView.setText("" + badgeCount);
        } else {
            mBadgeView.getLayoutParams().width = DisplayUtil.dpToPx(10.0f);
            mBadgeView.getLayoutParams().height = DisplayUtil.dpToPx(10.0f);
            mBadgeView.setText("");
        }
        mBadgeView.requestLayout();
    }

    public void hideBadge() {
        mBadgeView.setVisibility(GONE);
    }

}
