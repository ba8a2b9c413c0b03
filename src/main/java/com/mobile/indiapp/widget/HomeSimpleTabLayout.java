/*
 * Shows five fixed tabs in a horizontal row, first with bundled icons and titles. Once
 * setHeadAgilitys supplies a list, each entry's title and remote icon, loaded through Glide, go
 * into the tab at the same index. A click is mapped back to its tab index, and the entry at that
 * index has its content link opened through UrlRouter, with a statistics event keyed by the entry
 * id. setRequestManager has to be called before setHeadAgilitys whenever an entry has an icon URL,
 * because refreshTabs loads through requestManager directly.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import link.router.LinkIntents;
import link.router.UrlRouter;
import app.util2.NetworkUtils;
import app.ui.widget.Marker;
import app.stat2.StatisticsManager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.HeadAgility;

import java.util.List;

public class HomeSimpleTabLayout extends LinearLayout
        implements View.OnClickListener, Marker {

    /**
     * Index order 0 to 4 is best, category, game, music, data back, matching iconResIds,
     * getTabView and onClick.
     */
    public HomeSimpleTabItemView tabBest;
    public HomeSimpleTabItemView tabCategory;
    public HomeSimpleTabItemView tabGame;
    public HomeSimpleTabItemView tabMusic;
    public HomeSimpleTabItemView tabDataBack;

    /**
     * Stays null until a non-empty list is given; entry i drives tab i.
     */
    public List<HeadAgility> headAgilitys;
    public RequestManager requestManager;

    /**
     * Bundled icons by tab index, also shown as Glide placeholders while remote icons load.
     */
    public int[] iconResIds = {
            R.drawable.icon_dashou,
            R.drawable.icon_tuijian,
            R.drawable.icon_youxi,
            R.drawable.icon_yinyue,
            R.drawable.icon_datasave
    };

    /**
     * Constructor
     *
     * @param context Context
     */
    public HomeSimpleTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public HomeSimpleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Get the icon
     *
     * @param index int
     * @return icon Drawable
     */
    public final Drawable getTabIcon(int index) {
        // The argument is a drawable resource id, as every caller passes an entry of iconResIds;
        // loaded without a theme.
        return ResourcesCompat.getDrawable(getResources(), index, null);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_simple_tab_layout, this);
        tabBest = findViewById(R.id.tab_best);
        tabCategory = findViewById(R.id.tab_category);
        tabGame = findViewById(R.id.tab_game);
        tabMusic = findViewById(R.id.tab_music);
        tabDataBack = findViewById(R.id.tab_data_back);

        tabBest.setIconAndText(getTabIcon(iconResIds[0]), R.string.home_tab_best);
        tabCategory.setIconAndText(getTabIcon(iconResIds[1]), R.string.home_tab_category);
        tabGame.setIconAndText(getTabIcon(iconResIds[2]), R.string.home_tab_game);
        tabMusic.setIconAndText(getTabIcon(iconResIds[3]), R.string.home_tab_music);
        tabDataBack.setIconAndText(getTabIcon(iconResIds[4]), R.string.home_tab_databack);

        tabBest.setIconClickListener(this);
        tabCategory.setIconClickListener(this);
        tabGame.setIconClickListener(this);
        tabMusic.setIconClickListener(this);
        tabDataBack.setIconClickListener(this);
        getResources().getDimension(R.dimen.tab_small_icon_width);
        getResources().getDimension(R.dimen.tab_small_icon_height);

        int padding = (int) getResources().getDimension(R.dimen.tab_padding);
        // Padding on the left, right and bottom only.
        setPadding(padding, 0, padding, padding);
        setOrientation(LinearLayout.HORIZONTAL);
        setScrollOffset(0f);
    }

    public void setScrollOffset(float offset) {
    }

    @Override
    public void onClick(View v) {
        // A view that matches no tab falls through as index 0, the first tab.
        int index = 0;

        if (tabBest.isClickTarget(v)) {
            index = 0;
        } else if (tabCategory.isClickTarget(v)) {
            index = 1;
        } else if (tabGame.isClickTarget(v)) {
            index = 2;
        } else if (tabMusic.isClickTarget(v)) {
            index = 3;
        } else if (tabDataBack.isClickTarget(v)) {
            index = 4;
        }

        // Entries past the list's end are ignored, so with three entries clicks on tabs 3 and 4 do
        // nothing.
        if (headAgilitys != null && index < headAgilitys.size()) {
            HeadAgility headAgility = headAgilitys.get(index);
            if (headAgility != null && headAgility.content != null) {
                // Detail links send the show event first and then open with the tracking key;
                // other links open plainly and then send the entry-click event.
                if (LinkIntents.isDetailLink(headAgility.content)) {
                    trackAgilityShow(headAgility);
                    UrlRouter.openUrlWithLog(getContext(), headAgility.content,
                            buildTrackKey(headAgility, index));
                } else {
                    UrlRouter.openUrl(getContext(), headAgility.content);
                    trackEntryClick(headAgility.id);
                }
            }
        }
    }

    /**
     * Set the head agility data
     *
     * @param headAgilitys List<HeadAgility>
     */
    public void setHeadAgilitys(List<HeadAgility> headAgilitys) {
        // Null or empty input is ignored, keeping the previous list and the tabs' contents.
        if (headAgilitys == null || headAgilitys.isEmpty()) {
            return;
        }

        this.headAgilitys = headAgilitys;
        refreshTabs();
    }


    /**
     * Set the RequestManager
     *
     * @param requestManager RequestManager
     */
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Update the tabs from the head agility data
     */
    public void refreshTabs() {
        // Offline the tabs keep their current content, while the list just set stays stored for
        // clicks.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }

        // Caps at five tabs: seven entries update five tabs, and three entries leave tabs 3 and 4
        // unchanged.
        int iconCount = Math.min(headAgilitys.size(), iconResIds.length);
        for (int i = 0; i < iconCount; i++) {
            HeadAgility headAgility = headAgilitys.get(i);
            HomeSimpleTabItemView view = getTabView(i);
            if (view != null && headAgility != null) {
                if (!TextUtils.isEmpty(headAgility.iconUrl)) {
                    // requestManager must be set by now; the bundled icon shows until the remote
                    // one loads.
                    requestManager.asDrawable().load(headAgility.iconUrl)
                            .apply(RequestOptions.placeholderOf(getTabIcon(iconResIds[i])))
                            .into(view.getSmallIcon());
                }

                // An empty title keeps the text already shown.
                if (!TextUtils.isEmpty(headAgility.title)) {
                    view.setText(headAgility.title);
                }
            }
        }
    }

    public final void trackAgilityShow(HeadAgility headAgility) {
        // Fills the template step by step, so id 42 yields 55_42_0_5_0, which is sent as event
        // 10001.
        String key =
                "55_f2_f3_f4_{position}"
                        .replace("f2", String.valueOf(headAgility.id))
                        .replace("f3", "0")
                        .replace("f4", "5")
                        .replace("{position}", "0");

        StatisticsManager.getInstance().sendEvent("10001", key);
    }

    public final void trackEntryClick(long id) {
        // For id 42 this gives 115_42_2_1_0.
        String entry =
                "115_{入口ID}_{位置}_{资源模块}_0"
                        .replace("{入口ID}", String.valueOf(id))
                        .replace("{位置}", "2")
                        .replace("{资源模块}", "1");

        StatisticsManager.getInstance().sendEvent("10001", entry);
    }

    /**
     * Returns the same key that trackAgilityShow sends, e.g. 55_42_0_5_0 for id 42.
     */
    public final String buildTrackKey(HeadAgility headAgility, int position) {
        return "55_f2_f3_f4_{position}"
                .replace("f2", String.valueOf(headAgility.id))
                .replace("f3", "0")
                .replace("f4", "5")
                .replace("{position}", "0");
    }

    public final HomeSimpleTabItemView getTabView(int position) {
        // Positions outside 0 to 4 return null, which refreshTabs checks for.
        switch (position) {
            case 0:
                return tabBest;
            case 1:
                return tabCategory;
            case 2:
                return tabGame;
            case 3:
                return tabMusic;
            case 4:
                return tabDataBack;
        }
        return null;
    }
}
