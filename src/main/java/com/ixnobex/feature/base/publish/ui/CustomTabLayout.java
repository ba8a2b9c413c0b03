/*
 * Tab strip that gives every tab a custom view and restyles that view's text whenever selection
 * changes. addTab builds a view for any tab that lacks one, either from the registered provider or
 * as a plain centered TextView with the id text1. The shared listener then sets the color and bold
 * weight of that text1 view on selection and unselection. If a ViewPager was attached, a newly
 * built view starts with the style matching the pager's current page. init also sets up the
 * selected-tab indicator and clears its paint field through reflection.
 */
package com.ixnobex.feature.base.publish.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gamefun.apk2v.R;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomTabLayout extends TabLayout {

    public interface CustomViewProvider {
        View createCustomView(int tabPosition);
    }

    /**
     * Optional; when null, createTabView falls back to a plain TextView. It only affects tabs
     * added after it is set, since views are built only in addTab.
     */
    public CustomViewProvider customViewProvider;
    /**
     * Used only to read the current page when styling newly built tab views; null until
     * setupWithViewPager runs.
     */
    public ViewPager viewPager;

    /**
     * Horizontal padding in pixels for default tab views, 5dp scaled by density; for example,
     * density 3.0 gives 15px.
     */
    public int tabPadding;
    public int selectedTextColor;
    public int unselectedTextColor;
    public float tabTextSize;

    /**
     * Styles only through the tab's custom view; reselecting does nothing because the view already
     * has the selected style.
     */
    public BaseOnTabSelectedListener tabSelectedListener = new OnTabSelectedListener() {

        @Override
        public void onTabSelected(Tab tab) {
            View tabView = tab.getCustomView();
            applyTabStyle(CustomTabLayout.this, tabView, true);
        }

        @Override
        public void onTabUnselected(Tab tab) {
            View tabView = tab.getCustomView();
            applyTabStyle(CustomTabLayout.this, tabView, false);
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    };

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so colors, padding and the listener are in place before any
     * tab is added. In the reflection block, any exception is caught and printed, and the paint
     * field keeps its value.
     */
    public final void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPadding = (int) (5 * dm.density);
        selectedTextColor = getResources().getColor(R.color.text_color_gray_1);
        unselectedTextColor = getResources().getColor(R.color.text_color_gray_3);
        tabTextSize = 14.5f;

        setTabIndicatorFullWidth(false);
        addOnTabSelectedListener(tabSelectedListener);
        setSelectedTabIndicator(R.drawable.tab_indicator);
        setSelectedTabIndicatorHeight((int) (dm.density * 3));

        // Drop the final flag of the indicator's paint field and clear it by reflection
        try {
            Field fieldIndicator = this.getClass().getSuperclass().getDeclaredField("slidingTabIndicator");
            fieldIndicator.setAccessible(true);
            Object slidingTabIndicator = fieldIndicator.get(this);

            Field fieldSelectedIndicatorPaint = slidingTabIndicator.getClass().getDeclaredField("selectedIndicatorPaint");
            Field fieldField = Field.class.getDeclaredField("accessFlags");
            fieldField.setAccessible(true);
            fieldField.setInt(fieldSelectedIndicatorPaint, fieldSelectedIndicatorPaint.getModifiers() & ~Modifier.FINAL);
            fieldSelectedIndicatorPaint.setAccessible(true);
            fieldSelectedIndicatorPaint.set(slidingTabIndicator, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCustomViewProvider(CustomViewProvider customViewProvider) {
        this.customViewProvider = customViewProvider;
    }

    /**
     * Static bridge used by the anonymous listener; it passes straight through to the layout's
     * updateTabStyle.
     */
    public static void applyTabStyle(CustomTabLayout tabLayout, View tv, boolean isSelected) {
        tabLayout.updateTabStyle(tv, isSelected);
    }

    /**
     * Looks the text up by the id text1, so a provider's view is styled only if it holds a
     * TextView with that id; a null view, or one without it, is left unchanged.
     */
    public final void updateTabStyle(View tabView, boolean isSelected) {
        if (tabView == null) {
            return;
        }
        TextView tv = tabView.findViewById(android.R.id.text1);
        if (tv != null) {
            tv.setTextColor(isSelected ? selectedTextColor : unselectedTextColor);
            tv.setTypeface(Typeface.DEFAULT, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        if (tab.getCustomView() == null) {
            createTabView(tab);
        }
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        this.viewPager = viewPager;
        super.setupWithViewPager(viewPager, autoRefresh);
    }

    public final void createTabView(Tab tab) {
        View tabView;
        if (customViewProvider != null) {
            tabView = customViewProvider.createCustomView(tab.getPosition());
        } else {
            TextView customView = new TextView(getContext());
            customView.setText(tab.getText());
            // setTextSize with a single float uses scaled pixels, so 14.5 follows the user's
            // font-size setting.
            customView.setTextSize(tabTextSize);
            customView.setPadding(tabPadding, 0, tabPadding, 0);
            customView.setGravity(Gravity.CENTER);
            customView.setId(android.R.id.text1);
            tabView = customView;
        }
        if (viewPager != null) {
            // With the pager on page 2, the tab at position 2 gets the bold selected style and
            // every other tab gets the unselected style; without a pager, new views keep their
            // default look until the first selection event.
            boolean isSelected = (viewPager.getCurrentItem() == tab.getPosition());
            updateTabStyle(tabView, isSelected);
        }
        tab.setCustomView(tabView);
    }

}
