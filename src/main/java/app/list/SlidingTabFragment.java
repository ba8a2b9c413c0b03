/*
 * Base for a screen of swipeable tabs. createContentView inflates a header holding a tab strip and
 * a ViewPager, and onContentCreated styles the strip and listens for page changes. A subclass then
 * calls setupTabs or setupTabsFromList with titles and a FragmentProvider to fill the pager.
 * TabPagerAdapter asks the provider for the fragment at each position and takes the tab labels and
 * page count from the titles.
 */
package app.list;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.storage.prefs.ScreenUtils;
import app.fragment.BaseStateFragment;
import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.ListUtils;

import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.SlidingTabLayout;
import com.mobile.indiapp.widget.TouchViewPaper;

import java.util.Arrays;
import java.util.List;

public abstract class SlidingTabFragment extends BaseStateFragment implements ViewPager.OnPageChangeListener {
    public SlidingTabLayout tabLayout;
    public TouchViewPaper viewPager;

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        super.onContentCreated(view, savedInstanceState);
        // Uses tabLayout as assigned in createContentView, so that method must have run first.
        tabLayout.setIndicatorLineWidth(ScreenUtils.dp2px(getContext(), 20.0f));
        tabLayout.setIndicatorLineHeight(ScreenUtils.dp2px(getContext(), 2.0f));
        tabLayout.setTitleTypeface(Typeface.DEFAULT_BOLD);
        tabLayout.setTitleViewIds(R.layout.item_tab_txt_layout, R.id.tab_title);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The indicator colour is read from the current theme's main colour attribute for
                // every position.
                return ThemeManager.getInstance(getContext()).getThemeColor(R.attr.theme_main_color);
            }

            @Override
            public int getDividerColor(int position) {
                // 0 is a fully transparent colour, so dividers are transparent.
                return 0;
            }
        });
        tabLayout.setOnPageChangeListener(this);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabs_header, null, false);
        tabLayout = v.findViewById(R.id.tabs_indicator);
        viewPager = v.findViewById(R.id.viewpager);
        return v;
    }

    public void setupTabs(String[] titles, FragmentProvider fragmentProvider) {
        setupTabsFromList(Arrays.asList(titles), fragmentProvider);
    }

    public void setupTabsFromList(List<String> titles, FragmentProvider fragmentProvider) {
        // A null or empty title list leaves the pager without an adapter.
        if (ListUtils.isListNotEmpty(titles)) {
            viewPager.setAdapter(new TabPagerAdapter(titles, fragmentProvider, getChildFragmentManager()));
            // With up to four tabs, each title gets width 0 and weight 1, so the tabs share the
            // row equally. Five or more tabs keep the strip's own sizing.
            if (titles.size() < 5) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DisplayUtil.dp2px(getContext(), 30.0f));
                params.weight = 1;
                tabLayout.setTitleLayoutParams(params);
            }
            tabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int state) {

    }


    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public FragmentProvider fragmentProvider;
        public List<String> titles;

        public TabPagerAdapter(List<String> titles, FragmentProvider fragmentProvider, FragmentManager fm) {
            // Only the visible page's fragment is moved to the resumed state.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
            this.fragmentProvider = fragmentProvider;
        }

        @Override
        public int getCount() {
            // Without titles there are no pages.
            return titles != null ? titles.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Without a provider, the page fragment is null.
            return fragmentProvider != null ? fragmentProvider.createFragment(position) : null;
        }
    }

    public interface FragmentProvider {
        Fragment createFragment(int position);
    }
}
