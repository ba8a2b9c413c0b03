/*
 * Shows a category's apps in swipeable tabs, one CategoryAppListFragment per title, under a
 * toolbar with download-manager and search shortcuts. onNewIntent drives setup: it reads the title
 * and category from the intent's data URI and then its extras, lets the portal config override the
 * default page and tab order, derives categoryTypeId, and calls setupTabs. setupTabs copies
 * orderTitles into the adapter's title array, attaches the pager to the tab strip and selects
 * defaultPage. Each shown page logs a stat event whose flag is built from categoryId, the tab's
 * mode number and categoryTypeId.
 */
package com.mobile.indiapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragment.BaseAppFragment;
import app.fragment.CategoryAppListFragment;
import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.PortalConfigManager;
import app.update.ThemeManager;
import app.util2.DrawableFactory;
import app.util2.MapUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.widget.SlidingTabLayout;
import com.mobile.indiapp.widget.TouchViewPaper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CategoryDetailManageFragment extends BaseAppFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public String title;
    public String categoryId;
    public String categoryType;
    public String categoryTypeId;

    public TouchViewPaper viewPager;
    public SlidingTabLayout tabLayout;

    /**
     * Set in onCreate and used by the toolbar listeners to start activities.
     */
    public Context context;

    /**
     * Assigned in initHeader from onContentCreated. onNewIntent and setupTabs dereference it
     * without a null check.
     */
    public ToolbarView headerView;

    public CategoryDetailManageViewPagerAdapter pagerAdapter;

    /**
     * Page selected once the tabs are set up. onNewIntent may replace it from the portal config.
     */
    public int defaultPage = 0;

    /**
     * The TreeMap keeps titles in key order, which becomes the tab order. Keys compare as strings,
     * so a key "10" would sort between "1" and "2".
     */
    public Map<String, String> orderTitles = new TreeMap<String, String>(){
        {
            put("0", "Trends");
            put("1", "New");
            put("2", "Top");
        }
    };

    /**
     * Maps a tab title to the mode number used in stat flags. A title missing here reports no tab
     * stat, and its page's flag is built with "null" as the mode.
     */
    public Map<String, String> modeIds = new HashMap<String, String>(){
        {
            put("Top", "1");
            put("New", "2");
            put("Trends", "3");
        }
    };

    public static CategoryDetailManageFragment newInstance() {
        return new CategoryDetailManageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }


    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_content_sliding, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.slide_tabs);
        viewPager = rootView.findViewById(R.id.view_pager);

        tabLayout.setOnClickListener(this);
        viewPager.setOnClickListener(this);
    }

    @Override
    public void onContentCreated(View rootView, Bundle savedInstanceState) {
        super.onContentCreated(rootView, savedInstanceState);
        initHeader();
    }

    public final void initHeader() {
        // The cast holds only because createPresenter returns a ToolbarView.
        headerView = (ToolbarView) getPresenter();
        headerView.showHighlight();

        headerView.setSecondIconVisible(true);
        headerView.setSecondIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(), R.drawable.ic_toolbar_download
                , new int[]{1, 2}, new int[]{-9342607, -11053225}));

        headerView.setThirdIconVisible(true);
        headerView.setThirdIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(), R.drawable.ic_toolbar_search
                , new int[]{1}, new int[]{-9342607}));

        headerView.setActionListener(new ToolbarView.ActionListener() {
            @Override
            public void onAction(View v) {
                //进入下载管理页
                DownloadManagerActivity.start(context);
            }
        });

        headerView.setImageListener(new ToolbarView.ImageListener() {
            @Override
            public void onImageClick(View v) {
                //进入搜索页
                SearchActivity.start(context);
            }
        });
    }

    public final void setupTabs() {

        headerView.hideOverlay();
        // The titles are copied into a new array here, so later changes to orderTitles don't reach
        // the adapter.
        String[] titles = orderTitles.values().toArray(new String[0]);

        // If any id is missing, the pager gets no adapter and no stat is logged. The overlay above
        // is hidden either way.
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(categoryType) || TextUtils.isEmpty(categoryTypeId)) {
            return;
        }

        tabLayout.setTitleTypeface(Typeface.DEFAULT_BOLD);
        tabLayout.setTitleViewIds(R.layout.tab_view_category_detail, R.id.tab_title);
        tabLayout.setIndicatorLineWidth(ScreenUtils.dp2px(getContext(), 20.0f));
        tabLayout.setIndicatorLineHeight(ScreenUtils.dp2px(getContext(), 2.0f));
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ThemeManager.getInstance(getContext()).getThemeColor(R.attr.SkinIndicatorColor);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

        // Spread the tabs across the width of the screen
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ScreenUtils.dp2px(getContext(), 36.0f));
        params.weight = 1;
        tabLayout.setTitleLayoutParams(params);

        // Get ViewPager and set it's PagerAdapter so that it can display items
        pagerAdapter = new CategoryDetailManageViewPagerAdapter(getChildFragmentManager(), titles, categoryId, categoryType, orderTitles, categoryTypeId);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added only after the empty check, so page-selected stats fire only once
        // the three ids have passed it.
        viewPager.addOnPageChangeListener(this);

        // Setup the ViewPager with the sliding tab strip
        tabLayout.setViewPager(viewPager);

        // The first shown page is reported directly. Later page changes report through
        // onPageSelected.
        viewPager.setCurrentItem(defaultPage);
        reportTabShown(defaultPage);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        // Data URI query parameters are read first. Extras below override any of title,
        // category_id and category_type that they contain.
        Uri randomUri = intent.getData();
        if (randomUri != null) {
            title = randomUri.getQueryParameter("title");
            categoryId = randomUri.getQueryParameter("category_id");
            categoryType = randomUri.getQueryParameter("category_type");
            if (TextUtils.equals(categoryType, "soft")) {
                categoryTypeId = "1";
            } else if (TextUtils.equals(categoryType, "game")) {
                categoryTypeId = "2";
            }
        }

        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            if (arguments.containsKey("title")) {
                title = arguments.getString("title");
            }

            if (arguments.containsKey("category_id")) {
                categoryId = arguments.getString("category_id");
            }

            if (arguments.containsKey("category_type")) {
                categoryType = arguments.getString("category_type");
            }
        }


        // Default page and tab order from the portal config
        try {
            if (PortalConfigManager.getInstance().getConfig() != null) {
                // Integer.parseInt throws on a null or non-numeric page value. The catch then also
                // skips the tab order below, so the earlier defaultPage and orderTitles stay in
                // place.
                defaultPage = Integer.parseInt(PortalConfigManager.getInstance().getConfig().getCategoryDetailDefaultShowPage());
                Map<String, String> categoryShowOrder = PortalConfigManager.getInstance().getConfig().getCategoryShowOrder();
                if (!MapUtils.isMapEmpty(categoryShowOrder)) {
                    // Config keys sort into tab order. The tab stat finds a title by its position
                    // string ("0", "1", ...) and its mode in modeIds.
                    orderTitles.clear();
                    // Clearing before putAll drops default titles whose keys the config lacks.
                    orderTitles.putAll(categoryShowOrder);
                }
            }
        } catch (Exception e) {
            System.out.println("Could not parse " + e);
        }


        // Recomputed after the extras because they may have changed categoryType: a URI with
        // "soft" and then an extra of "game" ends with "2". Any other type keeps the previous
        // categoryTypeId, possibly null, which makes setupTabs return early.
        if (TextUtils.equals(categoryType, "soft")) {
            categoryTypeId = "1";
        } else if (TextUtils.equals(categoryType, "game")) {
            categoryTypeId = "2";
        }

        // An empty or null title leaves whatever the toolbar already shows.
        if (!TextUtils.isEmpty(title)) {
            headerView.setTitle(title);
        }

        setupTabs();
    }


    @Override
    public void onPageSelected(int position) {
        handlePageSelected(position);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public final void handlePageSelected(int position) {
        reportTabShown(position);
    }

    /**
     * Maps position to its key string, then to a title, then to a mode number, and logs nothing if
     * modeIds lacks the title. For example, with the default order, categoryId "7" and
     * categoryTypeId "1", position 0 gives "Trends", mode "3" and the flag "138_7_3_1_1".
     */
    public final void reportTabShown(int position) {
        String key = Integer.toString(position);
        String mode = orderTitles.get(key);
        String modeId = modeIds.get(mode);
        if (modeId == null) {
            return;
        }

        // The {categoryid} slot takes categoryTypeId, not categoryId. String.replace throws a
        // NullPointerException if categoryId or categoryTypeId is null.
        String flag = "138_{id}_{type}_{categoryid}_1".replace("{id}", categoryId).replace("{categoryid}", categoryTypeId).replace("{type}", modeId);
        StatisticsManager.getInstance().logEvent("10001", flag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * Builds pages from a title array and category values fixed at construction. setupTabs creates
     * a fresh adapter on each call to pick up new values.
     */
    public static class CategoryDetailManageViewPagerAdapter extends FragmentStatePagerAdapter {

        public String[] titles;
        public String categoryId;
        public String categoryType;
        public Map<String, String> modeMap;
        public String categoryTypeId;

        public CategoryDetailManageViewPagerAdapter(FragmentManager fm, String[] titles, String categoryId, String categoryType, Map<String, String> modeMap, String categoryTypeId) {
            // With this behavior only the current page's fragment is resumed, and the other kept
            // pages stay at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
            this.categoryId = categoryId;
            this.categoryType = categoryType;
            this.modeMap = modeMap;
            this.categoryTypeId = categoryTypeId;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // For example, type "game" and id "7" give "/game/7".
            final String dataSource = "/" + categoryType + "/" + categoryId;
            String title = titles[position];
            if (!TextUtils.isEmpty(title)) {
                return createPage(dataSource, title);
            }
            // A position with an empty title gets no fragment. getCount still uses
            // the length of the titles snapshot.
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }


        public final Fragment createPage(String dataSource, String mode) {
            // Has the same entries as the fragment's modeIds, which this static class cannot reach
            // because it is an instance field.
            Map<String, String> modeIds = new HashMap<String, String>(){
                {
                    put("Top", "1");
                    put("New", "2");
                    put("Trends", "3");
                }
            };

            Fragment fragment = CategoryAppListFragment.newInstance();
            Bundle arguments = new Bundle();
            arguments.putString("category_mode_key", mode);
            arguments.putString("data_source", dataSource);
            arguments.putString("category_type", categoryType);
            arguments.putString("category_id", categoryId);
            String logF = modeIds.get(mode);
            // Uses the same layout as the tab stat but ends in _2, and is passed to the list
            // fragment as logF. For example, mode "Top", categoryId "7" and categoryTypeId "2"
            // give "138_7_1_2_2".
            String flag = "138_{id}_{type}_{categoryid}_2".replace("{id}", categoryId).replace("{categoryid}", categoryTypeId).replace("{type}", String.valueOf(logF));
            arguments.putString("logF", flag);
            fragment.setArguments(arguments);

            return fragment;
        }
    }
}
