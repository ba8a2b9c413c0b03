/*
 * Holds five HomeTabItemView tabs in a horizontal row, driven by the head-agility list.
 * setHeadAgilitys either falls back to bindTabs, which writes bundled titles and icons once, or
 * stores the list and calls refreshTabs. refreshTabs loads each entry's big and small icons
 * through Glide, sets its title and gives each tab TrackInfo derived from trackInfo. setOffset
 * passes a collapse offset to every tab, and a click opens the matching entry's link after sending
 * a statistics event keyed by its id. setNoBigIcon, setRequestManager and setTrackInfo should come
 * before setHeadAgilitys.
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
import app.stat2.StatisticsManager;
import link.router.UrlRouter;
import app.util2.NetworkUtils;
import app.ui.widget.Marker;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.HeadAgility;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

/**
 * 金刚位
 */
public class HomeTabLayout extends LinearLayout
        implements View.OnClickListener, Marker {
    /**
     * Null until a non-empty list arrives; entry i drives tab i, and onClick reads it.
     */
    public List<HeadAgility> headAgilitys;
    public RequestManager requestManager;
    /**
     * Template for per-tab tracking; when null, refreshTabs gives the tabs none.
     */
    public TrackInfo trackInfo;

    /**
     * Bundled big icons by tab index, also the Glide placeholders for remote big icons;
     * smallIconResIds below does the same for small icons.
     */
    public int[] bigIconResIds = {
            R.drawable.icon_dashou_b,
            R.drawable.icon_tuijian_b,
            R.drawable.icon_youxi_b,
            R.drawable.icon_yinyue_b,
            R.drawable.icon_datasave_b
    };

    public int[] smallIconResIds = {
            R.drawable.icon_dashou,
            R.drawable.icon_tuijian,
            R.drawable.icon_youxi,
            R.drawable.icon_yinyue,
            R.drawable.icon_datasave
    };

    /**
     * initViews fills these in the order best, category, game, music, data back, and every loop
     * here assumes all five are set.
     */
    public HomeTabItemView[] tabViews = new HomeTabItemView[5];
    public boolean noBigIcon;
    /**
     * -1 lies outside the 0 to 1 range, so the setOffset(0f) in initViews is not skipped by its
     * equality check.
     */
    public float offset = -1;

    /**
     * Constructor
     *
     * @param context Context
     */
    public HomeTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HomeTabLayout(Context context, AttributeSet attrs) {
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
        // Takes a drawable resource id from the icon arrays, not a tab index.
        return ResourcesCompat.getDrawable(getResources() , index, null);
    }

    public final int[] tabTitleResIds = new int[] {
            R.string.home_tab_best,
            R.string.home_tab_category,
            R.string.home_tab_game,
            R.string.home_tab_music,
            R.string.home_tab_databack
    };

    /**
     * Only bindTabs sets this; refreshTabs does not. After remote content is shown, a later
     * bindTabs call restores the defaults only if it has never run before.
     */
    public boolean initialized = false;
    /**
     * Applies the bundled titles and icons only once, for null or empty data or when offline.
     * noBigIcon must be set before this runs to have any effect.
     */
    public final void bindTabs() {
        if (initialized) {
            return;
        }

        for (int i = 0; i < tabViews.length; i ++) {
            tabViews[i].setText(tabTitleResIds[i]);
            tabViews[i].setSmallIcon(getTabIcon(smallIconResIds[i]));
            // With noBigIcon set, the big icon keeps whatever the inflated layout gives it.
            if (!noBigIcon) {
                tabViews[i].setBigIcon(getTabIcon(bigIconResIds[i]));
            }
        }

        initialized = true;
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout, this);
        tabViews[0] = findViewById(R.id.tab_best);
        tabViews[1] = findViewById(R.id.tab_category);
        tabViews[2] = findViewById(R.id.tab_game);
        tabViews[3] = findViewById(R.id.tab_music);
        tabViews[4] = findViewById(R.id.tab_data_back);

        for (int i = 0; i < tabViews.length; i++) {
            // The listener goes on each tab item, not on its icons.
            tabViews[i].setOnClickListener(this);
        }

        getResources().getDimension(R.dimen.tab_small_icon_width);
        getResources().getDimension(R.dimen.tab_small_icon_height);

        int padding = (int) getResources().getDimension(R.dimen.tab_padding);
        // Padding on the left, top and right, none at the bottom.
        setPadding(padding, padding, padding, 0);
        setOrientation(LinearLayout.HORIZONTAL);
        // Starts at offset 0: big icons shown, small icons hidden.
        setOffset(0f);
    }

    @Override
    public void onClick(View v) {
        // A view matching no tab is treated as position 0.
        int position = 0;
        for (int i = 0; i < tabViews.length; i ++) {
            if (tabViews[i].isClickTarget(v)) {
                position = i;
                break;
            }
        }

        // Positions past the list's end do nothing.
        if (headAgilitys != null && position < headAgilitys.size()) {
            HeadAgility headAgility = headAgilitys.get(position);

            if(headAgility != null && headAgility.content!=null) {
                // The same key is sent as event 10001 and then handed to the router.
                String fParam = buildTrackKey(headAgility.id);
                StatisticsManager.getInstance().sendEvent("10001" , fParam);
                UrlRouter.openUrlWithLog(getContext(), headAgility.content, fParam);
            }
        }
    }

    /**
     * Set the head agility data
     * @param headAgilitys List<HeadAgility>
     */
    public void setHeadAgilitys(List<HeadAgility> headAgilitys) {
        // Null or empty input keeps any stored list and applies the bundled content, at most once.
        if (headAgilitys == null || headAgilitys.isEmpty()) {
            bindTabs();
        } else {
            this.headAgilitys = headAgilitys;
            refreshTabs();
        }
    }

    /**
     * Set no BigIcon
     * @param noBigIcon boolean
     */
    public void setNoBigIcon(boolean noBigIcon) {
        this.noBigIcon = noBigIcon;
    }

    /**
     * Set the RequestManager
     * @param requestManager RequestManager
     */
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Set the trackInfo
     * @param trackInfo TrackInfo
     */
    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    /**
     * Update the tabs from the head agility data
     */
    public void refreshTabs() {
        // Offline falls back to bindTabs, though the new list is already stored, so clicks still
        // open its links.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            bindTabs();
            return;
        }

        // At most five tabs are updated; a shorter list leaves the remaining tabs as they were.
        int iconCount = Math.min(headAgilitys.size(), bigIconResIds.length);
        for (int i = 0; i < iconCount; i++) {
            HeadAgility headAgility = headAgilitys.get(i);
            HomeTabItemView view = getTabView(i);
            if (view != null && headAgility != null) {
                if (!TextUtils.isEmpty(headAgility.bigIconUrl)) {
                    // requestManager must be set by now; the bundled icons stand in until the
                    // remote ones load.
                    requestManager.asDrawable().load(headAgility.bigIconUrl)
                        .apply(RequestOptions.placeholderOf(getTabIcon(bigIconResIds[i])))
                        .into(view.getBigIcon());
                }

                if (!TextUtils.isEmpty(headAgility.iconUrl)) {
                    requestManager.asDrawable().load(headAgility.iconUrl)
                        .apply(RequestOptions.placeholderOf(getTabIcon(smallIconResIds[i])))
                        .into(view.getSmallIcon());
                }

                if (!TextUtils.isEmpty(headAgility.title)) {
                    view.setText(headAgility.title);
                } else {
                    // Falls back to the bundled title instead of keeping whatever text the tab
                    // had.
                    view.setText(tabTitleResIds[i]);
                }

                if (trackInfo != null) {
                    // Each tab gets its own clone() result carrying the entry's key, type 3 and
                    // id; the local name shadows the field.
                    TrackInfo trackInfo = this.trackInfo.clone();
                    trackInfo.setFParam(buildTrackKey(headAgility.id));
                    trackInfo.setType(3);
                    trackInfo.setId(headAgility.id);
                    view.setTrackInfo(trackInfo);
                }
            }
        }
    }

    public final HomeTabItemView getTabView(int pos) {
        // Keeps lookups inside the fixed five-slot array.
        if (pos < 0 || pos > 4) {
            return null;
        }

        return tabViews[pos];
    }

    public void setOffset(float offset) {
        // Exact float comparison; passing the current offset again does no work.
        if (this.offset == offset) {
            return;
        }

        for (HomeTabItemView view: tabViews) {
            view.applyOffset(offset);
        }

        this.offset = offset;
    }

    /**
     * Fills the template: for id 7 it gives 115_7_2_1_0.
     */
    public final String buildTrackKey(long id) {
        return "115_{入口ID}_{位置}_{资源模块}_0"
                .replace("{入口ID}", String.valueOf(id))
                .replace("{位置}", "2")
                .replace("{资源模块}", "1");
    }

}
