/*
 * Hosts a four-tab games screen in a ViewPager driven by a sliding tab strip, with a search header
 * on top. The nested adapter builds one child fragment per tab and remembers each through a soft
 * reference, which lets the host forward visibility, saved state and incoming intents to whichever
 * child is current. Setup happens in two steps: onContentCreated finds and styles the views, then
 * onFirstShow attaches the adapter and picks the starting tab from saved state or a stored
 * preference. Each tab change, and each time the screen becomes visible, sends a page code to
 * StatisticsManager, while currentPosition tracks the selected tab for saving.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.widget.SearchHeaderView;
import app.util2.PrefsStore;
import app.stat2.StatisticsManager;
import app.update.StatusBarUtils;
import app.update.ThemeManager;
import app.storage.prefs.ScreenUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.widget.SlidingTabLayout;

import java.lang.ref.SoftReference;

public class GamesFragment extends BaseStateFragment implements ViewPager.OnPageChangeListener {

    /**
     * Pager adapter that keeps soft references to the tab fragments it creates,
     * so the host can forward visibility, state and intent callbacks to them.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles come from a string array resource, and its length is also the page count.
         */
        public String[] titles;

        /**
         * Keyed by pager position; entries may hold references that were cleared when memory ran
         * low, so readers must handle null.
         */
        public SparseArray<SoftReference<BaseFragment>> fragmentCache = new SparseArray<>();

        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = context.getResources().getStringArray(R.array.game_page_titles);
        }

        /**
         * Maps a tab name to its pager index without regard to case, e.g. "top" gives 1 and
         * "Category" gives 3; any unmatched name, including null, falls back to 0.
         */
        public int positionOf(String tab) {
            int position = 0;
            if ("FEATURE".equalsIgnoreCase(tab)) {
                position = 0;
            } else if ("TOP".equalsIgnoreCase(tab)) {
                position = 1;
            } else if ("NEW".equalsIgnoreCase(tab)) {
                position = 2;
            } else if ("CATEGORY".equalsIgnoreCase(tab)) {
                position = 3;
            }

            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }


        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused if its soft reference still holds it; otherwise a fresh
            // instance is built and replaces the cache entry.
            SoftReference<BaseFragment> softReference = fragmentCache.get(position);
            BaseFragment fragment = null;

            if (softReference != null) {
                fragment = softReference.get();
            }

            if (fragment != null) {
                return fragment;
            }

            if (position == 0) {
                fragment = new FeaturePageFragment.GameFeaturePageFragment();
            } else if (position == 1) {
                fragment = new BaseRankFragment.GameRankFragment();
            } else if (position == 2) {
                fragment = new AppListFragment.GameList();
            } else if (position == 3) {
                fragment = new CategoryTabFragment.GameTabFragment();
            }

            // Caching here lets getCachedFragment find the child without going back to the
            // FragmentManager.
            fragmentCache.put(position, new SoftReference<>(fragment));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored tab fragments are reused without getItem, so they are cached here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BaseFragment) {
                fragmentCache.put(position, new SoftReference<>((BaseFragment) item));
            }
            return item;
        }

        /**
         * Returns null both when a position was never cached and when its soft reference has been
         * cleared, so every caller checks the result.
         */
        public BaseFragment getCachedFragment(int position) {

            if (fragmentCache.indexOfKey(position) >= 0) {
                SoftReference<BaseFragment> reference = fragmentCache.get(position);
                if (reference != null) {
                    return reference.get();
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Index of the selected tab, updated in onPageSelected and onFirstShow and written to the
     * saved state under "position".
     */
    public int currentPosition;

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;

    public SearchHeaderView headerController;

    public TabPagerAdapter pagerAdapter;

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_games, container, false);
    }

    @Override
    public void onVisible(@Nullable Bundle savedState) {
        // viewPager is null until onContentCreated runs, so nothing is reported before the views
        // exist.
        if (viewPager != null) {
            reportPage(viewPager.getCurrentItem());
        }
    }

    /**
     * Picks a fixed page code for each tab index and reports it with event id "10001"; an index
     * outside 0 to 3 leaves the code null and reports nothing.
     */
    public final void reportPage(int position) {
        String pageCode = null;
        if (position == 0) {
            pageCode = "6_5_0_0_0";
        } else if (position == 1) {
            pageCode = "6_2_2_0_";
        } else if (position == 2) {
            pageCode = "6_3_2_0_";
        } else if (position == 3) {
            pageCode = "7_2_0_0_0";
        }
        if (pageCode != null) {
            StatisticsManager.getInstance().reportEvent("10001", pageCode);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When the status bar is transparent, the activity's theme is applied again each time
            // the screen is shown; the cast assumes the host activity is a BaseActivity.
            if (StatusBarUtils.isStatusBarTransparent()) {
                if (((BaseActivity) getActivity()).getThemeConfig() != null) {
                    ((BaseActivity) getActivity()).getThemeConfig().applyTheme();
                }
            }

            if (viewPager != null && pagerAdapter != null) {
                int position = viewPager.getCurrentItem();
                reportPage(position);
                // Only the current child is told it is visible again, and it gets back the state
                // it kept; a child whose reference was cleared gets no callback.
                BaseFragment fragment = pagerAdapter.getCachedFragment(position);

                if (fragment != null) {
                    fragment.onVisible(fragment.savedState);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", currentPosition);
    }

    @Override
    public void onInVisible(Bundle saveState) {
        super.onInVisible(saveState);
        if (viewPager != null && pagerAdapter != null) {
            // Like onHiddenChanged, this passes the hide event on to the current child only.
            BaseFragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onInVisible(saveState);
            }
        }
    }

    @Override
    public void onFirstShow(@Nullable Bundle savedState) {
        // Returns early if onContentCreated has not bound the views, which leaves pagerAdapter
        // null; later callbacks check for that.
        if (viewPager == null || tabLayout == null) return;
        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // A saved position wins over the stored default tab; with neither, the pager stays on tab
        // 0.
        if (savedState != null && savedState.containsKey("position")) {
            currentPosition = savedState.getInt("position");
            viewPager.setCurrentItem(currentPosition);
        } else {
            String defaultTab = PrefsStore.getStringOrNull(getContext(), "games_default_page");
            if (!TextUtils.isEmpty(defaultTab)) {
                // The preference is trimmed first, so " new " selects tab 2.
                int position = pagerAdapter.positionOf(defaultTab.trim());
                viewPager.setCurrentItem(position);
                currentPosition = position;
            }
        }
        // The listener is registered only after the starting tab is chosen, so currentPosition is
        // set by hand above rather than through onPageSelected.
        tabLayout.setOnPageChangeListener(this);
    }

    @Override
    public void onContentCreated(View contentView, @Nullable Bundle savedState) {
        tabLayout = contentView.findViewById(R.id.tab_layout);
        // The indicator line is 20 dp wide and 2 dp tall, converted to pixels for the current
        // screen density.
        tabLayout.setIndicatorLineWidth(ScreenUtils.dp2px(getContext(), 20.0f));
        tabLayout.setIndicatorLineHeight(ScreenUtils.dp2px(getContext(), 2.0f));
        tabLayout.setTitleTypeface(Typeface.DEFAULT_BOLD);
        viewPager = contentView.findViewById(R.id.frame_content);
        tabLayout.setTitleViewIds(R.layout.tab_item_games_tab, R.id.tv_tab_title);
        // The indicator follows the theme's primary colour on every tab, and dividers are made
        // invisible.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ThemeManager.getInstance(getContext()).getAttrColor(R.attr.c_primary_color);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        // The presenter is cast straight to SearchHeaderView, so the base fragment must supply
        // that type.
        headerController = (SearchHeaderView) getPresenter();
        headerController.setPillBackground(R.drawable.bg_games_search_box);
        headerController.setViewBackgroundColor(Color.WHITE);

        if (StatusBarUtils.isStatusBarTransparent()) {
            headerController.applyTopPadding();
            // With a transparent status bar, the content is pushed down by the bar's height,
            // alongside applyTopPadding on the header.
            contentView.setPadding(0, StatusBarUtils.getStatusBarHeight
                    (getContext()), 0, 0);

            if (((BaseActivity) getActivity()).getThemeConfig() != null) {
                ((BaseActivity) getActivity()).getThemeConfig().applyTheme();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        reportPage(position);
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri viewUri = intent.getData();
        if (viewUri == null) {
            return;
        }
        // For a URI ending in "?fragment=new", the pager jumps to tab 2.
        String fragment = viewUri.getQueryParameter("fragment");
        if (!TextUtils.isEmpty(fragment) && pagerAdapter != null) {
            final int position = pagerAdapter.positionOf(fragment);
            viewPager.setCurrentItem(position);
            // Delivery is posted so the pager can create or attach the target page after
            // setCurrentItem; if no child is cached for that position by then, the intent is not
            // passed on.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = pagerAdapter.getCachedFragment(position);
                    if (fragment != null) {
                        fragment.onNewIntent(intent);
                    }
                }
            });
        }
    }
}
