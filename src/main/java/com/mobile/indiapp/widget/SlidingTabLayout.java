/*
 * Shows a horizontally scrolling row of tab titles kept in step with a ViewPager. setViewPager
 * empties the strip, puts its own PageChangeListener on the pager, builds one title view per
 * adapter page through populateTabStrip, then colours the current title. As the pager scrolls,
 * that listener passes position and fraction to tabStrip, scrolls this container so the active tab
 * sits titleOffset pixels from the left edge, and relays each event to the optional external
 * listener. Tapping a title moves the pager to that page. The layout ids and layout params for
 * titles must be set before setViewPager to affect the views it builds.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.widget.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies colours per position; besides being handed to the strip, its indicator colour for
     * the selected index becomes that title's text colour in setTitleView.
     */
    public static interface TabColorizer {
        public int getDividerColor(int position);
        public int getIndicatorColor(int position);
    }

    /**
     * Left margin in dp kept between the tab being scrolled to and the viewport edge; converted to
     * pixels once in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * Overwritten for every title built in populateTabStrip, so it ends up holding the starting
     * colour of the last title created.
     */
    public int unselectedTextColor;
    public int titleOffset;
    public LinearLayout.LayoutParams titleLayoutParams;
    /**
     * A value of 0 means no custom layout, and populateTabStrip falls back to
     * createDefaultTabView.
     */
    public int titleViewLayoutRes;
    public int titleViewTextId;
    public Typeface titleTypeface;

    /**
     * The only child of this scroll view; it holds the tab views in page order and receives the
     * pager's position updates.
     */
    public final SlidingTabStrip tabStrip;

    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index i holds the title of page i, matching tabStrip's child i; setTitleView relies on this
     * alignment.
     */
    public List<TextView> titleViews;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 调用HorizontalScrollView容器的一些方法来提供滑动左右的交互
        setHorizontalScrollBarEnabled(false);  // 设置水平滑动栏关闭
        setFillViewport(true);                 // 子视图时候需要拉伸至填充整个屏幕
        // For example, 24 dp at density 3.0 gives 72 px; the cast truncates any fraction.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);  // 初始化一个SlidingTabStrip
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 实例化和指示器关联的那个tabStrip中的那些经典的TextView
     */
    public TextView createDefaultTabView(Context context) {
        // Fallback tab for pages without a custom layout; the returned TextView serves as both the
        // tab view and its title view.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // The theme's selectable background gives touch feedback; the version checks skip calls
        // that older platforms lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            textView.setAllCaps(true);
        }

        // 16 dp of padding on every side, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // This and the colour and indicator setters below only forward to tabStrip; nothing is
        // stored in this class.
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setIndicatorLineHeight(int indicatorLineHeight) {
        tabStrip.setIndicatorLineHeight(indicatorLineHeight);
    }

    public void setIndicatorLineWidth(int indicatorLineWidth) {
        tabStrip.setIndicatorLineWidth(indicatorLineWidth);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Not attached to the pager directly: PageChangeListener reads this field on every event,
        // so it may be set before or after setViewPager.
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public LinearLayout.LayoutParams getTitleLayoutParams() {
        return titleLayoutParams;
    }

    public void setTitleLayoutParams(LinearLayout.LayoutParams titleLayoutParams) {
        this.titleLayoutParams = titleLayoutParams;
    }

    public void setTitleTypeface(Typeface titleTypeface) {
        // Used only for the selected title; all other titles are reset to Typeface.DEFAULT in
        // setTitleView.
        this.titleTypeface = titleTypeface;
    }

    public void setTitleViewIds(int layoutId, int textViewId) {
        this.titleViewLayoutRes = layoutId;
        this.titleViewTextId = textViewId;
    }

    /**
     * 变动的title文本的颜色也只不过是对手动创建的标题里面的TextView进行设置下
     */
    private void setTitleView(int currentIndex) {
        // The title at currentIndex gets the colorizer's indicator colour and titleTypeface if one
        // is set; all others get unselectedTextColor and the default typeface. With 3 titles and
        // currentIndex 1, titles 0 and 2 are plain and title 1 is highlighted.
        int newTextColor = tabStrip.getTabColorizer().getIndicatorColor(currentIndex);
        int numberOfTitleViews = titleViews.size();

        final int last = numberOfTitleViews;
        for (int i = 0; i < last; i++) {
            TextView textView = titleViews.get(i);
            textView.setTextColor(i == currentIndex? newTextColor: unselectedTextColor);
            textView.setTypeface(i == currentIndex && titleTypeface != null ? titleTypeface : Typeface.DEFAULT);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Rebinding starts from an empty strip and list so tabs from an earlier adapter do not
        // remain; passing null leaves no tabs and no bound pager.
        tabStrip.removeAllViews();  // 将SlidingTabStrip中自定义的那些View都去除了
        titleViews = new ArrayList<TextView>();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This single-listener setter replaces any listener already on the pager, which is why
            // the external listener is relayed from PageChangeListener instead.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
            // Must follow populateTabStrip, because setTitleView walks titleViews.
            setTitleView(viewPager.getCurrentItem());  // 设置默认选中的颜色
        }
    }

    /**
     * 动画进行时对子View的坐标进行偏移计算
     */
    public final void scrollToTab(int tabIndex, int positionOffset) {
        // An empty strip or an index outside it is ignored. Example: tab left 300, positionOffset
        // 50 and titleOffset 48 give scrollTo(302).
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Tab 0 at rest scrolls to exactly its own left edge, with no margin subtracted.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * ViewPager中的数据源Adapter设置完毕后一般都要populateTabStrip下
     */
    public final void populateTabStrip() {
        // Requires a bound pager with an adapter. It adds to whatever tabStrip and titleViews
        // already hold; setViewPager empties both before calling it.
        final PagerAdapter adapter = viewPager.getAdapter();
        // One listener is shared by every tab; it finds the tab's index by comparing identity with
        // the strip's children.
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (titleViewLayoutRes != 0) {
                // Inflated without attaching, because addView below attaches it; the title is
                // looked up inside it by titleViewTextId.
                tabView = LayoutInflater.from(getContext()).inflate(titleViewLayoutRes, tabStrip, false);
                tabTitleView = tabView.findViewById(titleViewTextId);
                if (titleLayoutParams != null) {
                    tabTitleView.setLayoutParams(titleLayoutParams);
                }
            }

            // 默认就是生成个简易版的TextView，没有自定义TextView
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // A tab whose root is itself a TextView serves as its own title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            // Covers a direct call made before setViewPager created the list.
            if (titleViews == null) {
                titleViews = new ArrayList<TextView>();
            }

            // From here tabTitleView must be non-null, so a custom layout needs a TextView at
            // titleViewTextId or must itself be a TextView.
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // Read before any selection colouring, so it captures the title's starting colour.
            unselectedTextColor = tabTitleView.getCurrentTextColor();
            titleViews.add(tabTitleView);  // 全部放入进列表中

            // Adding in page order keeps strip child i aligned with page i and titleViews entry i.
            tabStrip.addView(tabView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // 将Viewpager中当前的index映射为这个滑动指示器tabStrip中的即时滚动的距离的scrollTo
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * 点击标题直接响应对下面的ViewPager的setCurrentItem
     */
    public class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Linear search over the strip's children; a view that is not one of them is ignored.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) { // 判断是哪个标题
                    viewPager.setCurrentItem(i);   // 下面的ViewPager将setCurrentItem
                    return;
                }
            }
        }
    }

    /**
     * 动画实时进行时的坐标计算
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which equals SCROLL_STATE_IDLE, so a selection before any state change
         * counts as idle.
         */
        public int scrollState;   // 滚动状态

        /**
         * 这个方法效果是设置tabStrip中选中标题的滑动指示器的即时实时滑动的定位点，同时动态
         * 设置tabStrip的scrollTo
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            // Same range guard as scrollToTab, applied before the strip is updated.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);  // 传递下position和offset

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the page fraction into pixels of the current tab's width, e.g. 0.25 of a
            // 200 px tab gives 50, so the row moves in proportion toward the next tab.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            // 外部的定制监听器，对SlidingTabLayout来说直接透传
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell whether the pager is idle.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // 空闲状态下直接定位到选中项
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // While the pager is dragging or settling, onPageScrolled keeps the strip and the
                // scroll in step, so this direct jump is limited to the idle case.
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // 选中页改变时对标题文本框的颜色进行重新设置
            setTitleView(position);
        }

    }

}
