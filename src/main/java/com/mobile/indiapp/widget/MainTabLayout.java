/*
 * A five-tab bottom navigation bar that inflates its tab views, styles the selected tab with
 * themed icon, color and dock background, and reports selections to one listener. Clicks, EventBus
 * ProgressCounter events and the public select methods all end in switchToTab, which swaps styling
 * from the previously selected tab to the new one and stores the new index in currentTab and
 * selectedIndex. A separate timed prompt reads a JSON entry from PrefsStore and, at most once per
 * day, shows a popup bubble pointing at the advertised tab. The popup is held in navigationPopup
 * so dismissNavigationPrompt can cancel or close it.
 */
package com.mobile.indiapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.storage.prefs.ScreenUtils;
import app.util2.DateUtils2;
import app.util2.SystemUtils;
import app.util2.DrawableFactory;
import app.util2.PrefsStore;
import app.update.ThemeManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.indiapp.R;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;

import app.task.ProgressCounter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Tab views in layout order; position 0..4 maps to these fields through getTabItemAt.
     */
    public TabItemView firstTab;
    public TabItemView secondTab;
    public TabItemView middleTab;
    public TabItemView redPointTab;
    public TabItemView toolsTab;

    public OnTabSelectedListener tabSelectedListener;

    /**
     * Index of the tab currently styled as selected; -1 means none, so the first switch has no
     * previous tab to reset.
     */
    public int currentTab = -1;

    public PopupWindow navigationPopup;

    //防止用户重复点击
    public long lastClickTime = 0;
    //记录选中的tabIndex
    public int selectedIndex = 0;

    public interface OnTabSelectedListener {
        void onTabSelected(int index, Intent intent);
    }

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    /**
     * Runs from the constructor, before any listener can be set, so the closing onClick(firstTab)
     * only styles tab 0 as selected and notifies nobody. The main_tabs string array must hold at
     * least five entries, or tabs[4] throws.
     */
    public final void initTabs() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_main_layout, this);
        // The container does no drawing of its own; only its children and background are drawn.
        setWillNotDraw(true);

        firstTab = findViewById(R.id.home_tab);
        secondTab = findViewById(R.id.games_tab);
        middleTab = findViewById(R.id.indexTab);
        redPointTab = findViewById(R.id.tab_me);
        toolsTab = findViewById(R.id.tools_tab);

        String[] tabs = getResources().getStringArray(R.array.main_tabs);

        firstTab.bind(getTabNormalIcon(0), tabs[0], 0);
        secondTab.bind(getTabNormalIcon(1), tabs[1], 1);
        middleTab.bind(getTabNormalIcon(2), tabs[2], 2);
        redPointTab.bind(getTabNormalIcon(3), tabs[3], 3);
        toolsTab.bind(getTabNormalIcon(4), tabs[4], 4);

        // Every tab starts with the unselected text color; switchToTab later recolors only the
        // chosen tab.
        Integer textColor = getResources().getColor(R.color.tab_un_selected);
        if (textColor != null) {
            firstTab.setTextColor(textColor);
            middleTab.setTextColor(textColor);
            secondTab.setTextColor(textColor);
            redPointTab.setTextColor(textColor);
            toolsTab.setTextColor(textColor);
        }

        firstTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        redPointTab.setOnClickListener(this);
        toolsTab.setOnClickListener(this);

        setBackgroundColor(getResources().getColor(R.color.white));

        onClick(firstTab);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tab index comes from the clicked view's tag, which must be an Integer, since it is cast
     * directly. The tools and red-point tabs also get their own selected flag, true only for the
     * one that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any selection or flag change happens.
        if (isClickTooFast()) {
            return;
        }
        Integer index = (Integer) v.getTag();
        selectTab(index, null);
        ((TabToolsItemView) toolsTab).setCurrentTabSelect(v == toolsTab);
        ((TabRedPointItemView) redPointTab).setCurrentTabSelect(v == redPointTab);
    }

    /**
     * Removes a prompt still waiting on the main handler as well as closing one already on screen,
     * so calling it before the 5 s delay stops the prompt from ever appearing.
     */
    public void dismissNavigationPrompt() {
        BaseApplication.removeFromMainHandler(showNavigationPromptRunnable);
        if (navigationPopup != null) {
            navigationPopup.dismiss();
        }
    }

    /**
     * 判断是否快速点击
     * @return true：快速点击
     */
    public final boolean isClickTooFast(){
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if(elapsedTime < 200 && elapsedTime > 0){
            lastClickTime = currentClickTime;
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final Runnable showNavigationPromptRunnable = new Runnable() {
        @SuppressLint("RtlHardcoded")
        @Override
        public void run() {
            Context context = getContext();
            String navigationPrompt = PrefsStore.getStringOrNull(NineAppsApplication.getAppContext(), "navigationPrompt");
            if (TextUtils.isEmpty(navigationPrompt)) {
                return;
            }
            String prompt = "";
            long startTime = 0L;
            long endTime = 0L;
            int tabId = 0;
            boolean succeed = true;
            try {
                JsonObject jsonObject = new JsonParser().parse(navigationPrompt).getAsJsonObject();
                tabId = jsonObject.get("tabId").getAsInt();
                prompt = jsonObject.get("prompt").getAsString();
                startTime = jsonObject.get("startTime").getAsLong();
                endTime = jsonObject.get("endTime").getAsLong();
            } catch (Exception e) {
                succeed = false;
            }
            if (!succeed) {
                return;
            }

            long now = System.currentTimeMillis();
            // An expired entry is deleted so later runs stop parsing it; an entry whose start is
            // still ahead is kept for later.
            if (now > endTime) {
                PrefsStore.removeKey(NineAppsApplication.getAppContext(), "navigationPrompt");
                return;
            } else if (now < startTime) {
                return;
            }
            long lastShowTime = PrefsStore.getLong(context, "key_show_navigation_prompt_time");
            if (lastShowTime > 0) {
                int intervalDay = DateUtils2.daysBetween(now, lastShowTime);
                if (intervalDay < 1) {
                    return;
                }
            }
            if (selectedIndex == tabId) {
                return;
            }
            View tabView = getTabItemAt(tabId);
            if (tabView == null || tabView.getWindowToken() == null) {
                return;
            }

            if (!SystemUtils.isContextValid(MainTabLayout.this.getContext())) {
                return;
            }
            View popupView = View.inflate(context, R.layout.layout_navigation_prompt, null);
            final TextView promptText = popupView.findViewById(R.id.navigation_prompt_text);
            ImageView arrowImage = popupView.findViewById(R.id.navigation_prompt_arrow);
            promptText.setBackground(DrawableFactory.createStrokedRect(0xF2EC3302, 8F, 0xF2EC3302, 1));
            promptText.setText(prompt);
            navigationPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int popupHeight = ScreenUtils.dp2px(context, 45f);
            // Bubble width is the measured text plus padding minus the arrow width, capped at
            // 240dp minus the arrow. Example at density 1: text 100px, padding 20, arrow 10 gives
            // 110; text 300px gives 240 - 10 = 230.
            float textWidth = promptText.getPaint().measureText(promptText.getText().toString().trim());
            final int maxWidth = ScreenUtils.dp2px(context, 240f);
            int horizontalPadding = promptText.getPaddingLeft() + promptText.getPaddingRight();
            int arrowWidth = arrowImage.getDrawable().getMinimumWidth();
            final float textAreaWidth;
            if (textWidth > maxWidth) {
                textAreaWidth = maxWidth - arrowWidth;
            } else {
                textAreaWidth = textWidth + (horizontalPadding - arrowWidth);
            }
            LinearLayout.LayoutParams layoutParams
                    = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
            int gravity = Gravity.BOTTOM | Gravity.LEFT;
            int[] tabLocation = new int[2];
            tabView.getLocationInWindow(tabLocation);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // Horizontal offset defaults to 10dp plus one fifth of the screen width per tab.
            // Example: screen 1000px, density 1, tabId 1 gives 10 + 200 = 210px from the left
            // edge.
            int left = ScreenUtils.dp2px(context, 10f);
            int tabAreaWidth = screenWidth / 5;
            int tabLeft = left + tabAreaWidth * tabId;
            int horizontalCenterOfTab = tabView.getWidth() / 2;
            switch (tabId) {
                case 2:
                    // Centers the bubble over the tab's actual window position and puts the arrow
                    // near the middle. Example: tab at x=400, width 100, text area 110, arrow 10
                    // gives 400 + 50 - 60 = 390.
                    left = (int) (tabLocation[0] + horizontalCenterOfTab - (textAreaWidth + arrowWidth) / 2f + 0.5);
                    layoutParams.leftMargin = (int) (textAreaWidth / 2f + 0.5);
                    break;
                case 3:
                    // offset is measured from the right edge because of the RIGHT gravity
                    left = tabAreaWidth + left;
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    layoutParams.leftMargin = (int) (textAreaWidth - ScreenUtils.dp2px(context, 15f));
                    break;
                case 4:
                    // Tab 4 keeps the 10dp offset, measured from the right edge; in both
                    // right-aligned cases the arrow is moved to 15dp before the end of the text
                    // area.
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    layoutParams.leftMargin = (int) (textAreaWidth - ScreenUtils.dp2px(context, 15f));
                    break;
                default:
                    left = tabLeft;
                    break;
            }
            arrowImage.setLayoutParams(layoutParams);
            navigationPopup.setTouchable(true);
            // With BOTTOM gravity the 45dp value is an offset up from the window's bottom edge,
            // lifting the bubble above the tab bar.
            navigationPopup.showAtLocation(tabView, gravity, left, popupHeight);
            promptText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so it still reaches the views
                    // below the bubble after dismissal.
                    navigationPopup.dismiss();
                    return false;
                }
            });
            BaseApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigationPopup.dismiss();
                }
            }, 3000L);
            // Recording the show time here, after display, is what the one-per-day check above
            // reads on the next run.
            PrefsStore.putLong(context, "key_show_navigation_prompt_time", now);
        }
    };

    /**
     * Schedules the prompt 5 s later; dismissNavigationPrompt removes this same runnable if it has
     * not run yet.
     */
    public void showNavigationPromptDelayed() {
        BaseApplication.postDelayed(showNavigationPromptRunnable, 5000L);
    }

    /**
     * Called through EventBus while the view is attached; the event's count is taken as the target
     * tab index and selected, notifying the listener, only when it differs from the current tab.
     */
    @Subscribe
    public void onMainTabEvent(ProgressCounter event) {
        int toPager = event.count;
        if (toPager != currentTab) {
            selectTab(toPager, null);
        }
    }

    /**
     * Only position 3, the red-point tab, shows a badge; other positions are ignored.
     */
    public void updateRedPoint(int position, int count){
        if (position == 3){
            ((TabRedPointItemView) redPointTab).setBadgeCount(count);
        }
    }

    public void refreshRedPoint(int position){
        if (position == 3){
            ((TabRedPointItemView) redPointTab).hideBadge();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }


    /**
     * Both setCurrentItem and selectTab notify the listener; selectTabNotify lets the caller
     * suppress it.
     */
    public void setCurrentItem(int index) {
        switchToTab(index, null, true);
    }

    public void selectTab(int index, Intent activityResultIntent) {
        switchToTab(index, activityResultIntent, true);
    }

    public void selectTabNotify(int index, boolean notify) {
        switchToTab(index, null, notify);
    }

    /**
     * The previous tab is looked up from currentTab before currentTab is overwritten, so the reset
     * must come first. An index outside 0..4 finds no view and changes no styling, yet is still
     * stored and still passed to the listener. selectedIndex is set at once because the prompt
     * runnable reads it to skip the tab the user is already on.
     */
    public void switchToTab(int index, Intent activityResultIntent, boolean notifyListener) {

        selectedIndex = index;

        TabItemView lastView = getTabItemAt(currentTab);
        TabItemView currentView = getTabItemAt(index);

        if (lastView != null) {
            lastView.setRes(getTabNormalIcon(currentTab));

            Integer textColor = getResources().getColor(R.color.tab_un_selected);

            if (textColor != null) {
                lastView.setTextColor(textColor);
            }

            View lastDockView = lastView.getDockView();
            lastDockView.setBackground(null);
        }

        if (currentView != null) {
            currentView.setRes(getTabThemeIcon(index));

            Integer resColor = ThemeManager.get(getContext()).getColor(R.attr.amber_main_color);

            if (resColor != null) {
                currentView.setTextColor(resColor);
            }

            View currentDockView = currentView.getDockView();
            currentDockView.setBackground(ThemeManager.get(getContext()).getDrawable(R.attr.tab_item_dock_view));

        }

        currentTab = index;

        if (notifyListener && (tabSelectedListener != null)) {
            tabSelectedListener.onTabSelected(index, activityResultIntent);
        }

    }

    public final TabItemView getTabItemAt(int index) {
        switch (index) {
            case 0:
                return firstTab;
            case 1:
                return secondTab;
            case 2:
                return middleTab;
            case 3:
                return redPointTab;
            case 4:
                return toolsTab;
            default:
                return null;
        }
    }

    public final Drawable getTabThemeIcon(int index) {

        Context context = getContext();

        switch (index) {
            case 0:
                return ThemeManager.get(context).getDrawable(R.attr.ic_mainTab_hottest);
            case 1:
                return ThemeManager.get(context).getDrawable(R.attr.ic_mainTab_games);
            case 2:
                return ThemeManager.get(context).getDrawable(R.attr.ic_mainTab_loveapps);
            case 3:
                return ThemeManager.get(context).getDrawable(R.attr.ic_mainTab_tools);
            case 4:
                return ThemeManager.get(context).getDrawable(R.attr.ic_mainTab_rechargegame);
            default:
                // Any index outside 0..4 falls back to the ic_me_tab drawable rather than a themed
                // one.
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_me_tab, null);
        }

    }

    public final Drawable getTabNormalIcon(int index) {
        switch (index) {
            case 0:
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_hottest, null);
            case 1:
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_game, null);
            case 2:
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_favorite, null);
            case 3:
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_tools, null);
            case 4:
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_recharge, null);
            default:
                // Out-of-range indexes, including the initial -1, fall back to the first tab's
                // normal icon.
                return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_main_tab_hottest, null);
        }
    }

}
