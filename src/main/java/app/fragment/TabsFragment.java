/*
 * Hosts a four-page ViewPager with a sliding tab strip and a search header, and a nested adapter
 * builds each page's fragment on demand and caches it behind a soft reference. Setup runs in two
 * stages: onContentCreated finds and styles the views, then onFirstShow attaches the adapter and
 * picks the starting page from saved state or a stored preference. currentPosition is shared state
 * that page selection updates and the saved bundle stores. Visibility changes and new intents are
 * forwarded to the cached fragment of the current page, and each page shown is reported to
 * StatisticsManager.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stat2.StatisticsManager;
import app.storage.prefs.ScreenUtils;
import app.ui.widget.SearchHeaderView;
import app.update.StatusBarUtils;
import app.update.ThemeManager;
import app.util2.PrefsStore;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.widget.SlidingTabLayout;

import java.lang.ref.SoftReference;

/**
 * Apps page with four tabs: feature, top, new and category.
 */
public class TabsFragment extends BaseStateFragment implements ViewPager
    .OnPageChangeListener {
  
  /**
   * Null until onFirstShow creates it, which is why the visibility callbacks check it before use.
   */
  public TabPagerAdapter tabAdapter;
  public SlidingTabLayout tabLayout;
  public SearchHeaderView titleBar;
  public ViewPager viewPager;
  /**
   * Index of the selected tab. onPageSelected and onFirstShow keep it current, and it is saved
   * under "position" so a recreated fragment reopens the same tab.
   */
  public int currentPosition;

  // Gives the posted runnable in onNewIntent access to the adapter.
  public static TabsFragment.TabPagerAdapter getAdapter(final TabsFragment fragment) {
    return fragment.tabAdapter;
  }

  @Override public View createContentView(LayoutInflater inflater, ViewGroup
      parent, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fg_tab, parent, false);
    return view;
  }

  @Override public void onVisible(Bundle savedInstanceState) {
    if (viewPager != null) {
      trackPage(viewPager.getCurrentItem());
    }
  }

  /**
   * Maps a tab index to an event label and sends it with event "10001"; for example, position 2
   * sends "6_3_1_0_". Any index outside 0..3 leaves the label null, so nothing is sent.
   */
  public final void trackPage(int position) {
    String fragmentName = null;
    if (position == 0) {
      fragmentName = "6_4_0_0_0";
    } else if (position == 1) {
      fragmentName = "6_2_1_0_";
    } else if (position == 2) {
      fragmentName = "6_3_1_0_";
    } else if (position == 3) {
      fragmentName = "7_1_0_0_0";
    }
    if (fragmentName != null) {
      StatisticsManager.getInstance().onEvent("10001", fragmentName);
    }
  }

  /**
   * When the fragment is shown again, it reapplies the tabs status bar theme in immersive mode,
   * re-reports the current page, and calls onVisible on that page's fragment with the fragment's
   * own saved state.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      if (StatusBarUtils.isImmersive() && ((BaseActivity) getActivity())
          .getThemeConfig() != null) {
        ((BaseActivity) getActivity()).getThemeConfig().applyTabsStatusBar();
      }

      // recover the page and track its page.
      if (viewPager == null) return;
      if (tabAdapter == null) return;
      int position = viewPager.getCurrentItem();
      trackPage(position);
      // Null if the page was never built or its soft reference was cleared; no callback is sent in
      // either case.
      BaseFragment fragment = tabAdapter.getCachedFragment(position);
      if (fragment != null) {
        fragment.onVisible(fragment.savedState);
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("position", currentPosition);
  }

  /**
   * Mirrors onHiddenChanged by passing the same bundle to the current page's fragment.
   */
  @Override public void onInVisible(Bundle stateToSave) {
    super.onInVisible(stateToSave);
    if (viewPager == null) return;
    if (tabAdapter == null) return;
    int position = viewPager.getCurrentItem();
    BaseFragment fragment = tabAdapter.getCachedFragment(position);
    if (fragment != null) {
      fragment.onInVisible(stateToSave);
    }
  }

  @Override public void onFirstShow(Bundle savedInstanceState) {
    Context context = getContext();
    // Without both views there is nothing to bind, and tabAdapter stays null.
    if (viewPager == null || tabLayout == null) return;
    tabAdapter = new TabPagerAdapter(context, getChildFragmentManager());
    viewPager.setAdapter(tabAdapter);
    tabLayout.setViewPager(viewPager);

    // A saved position wins over the preference. A preference such as " top " is trimmed and
    // matched without regard to case, giving 1, and an unknown name gives 0. If neither is
    // present, the pager keeps its default page and currentPosition is left unchanged.
    if (savedInstanceState != null && savedInstanceState.containsKey
        ("position")) {
      currentPosition = savedInstanceState.getInt("position");
      viewPager.setCurrentItem(currentPosition);
    } else {
      String navigate = PrefsStore.getStringOrNull(context,
          "apps_default_page");
      if (!TextUtils.isEmpty(navigate)) {
        int position = tabAdapter.getTabPosition(navigate.trim());
        viewPager.setCurrentItem(position);
        currentPosition = position;
      }
    }
    // Registered after the initial selection, so that selection does not pass through
    // onPageSelected; currentPosition is set directly above instead.
    tabLayout.setOnPageChangeListener(this);
  }

  @Override public void onContentCreated(View view, Bundle savedInstanceState) {
    // Pads the content below the status bar when the layout draws under it.
    if (StatusBarUtils.isImmersive()) {
      view.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    tabLayout = view.findViewById(R.id.tab_layout);
    tabLayout.setIndicatorLineWidth(ScreenUtils.dp2px(getContext(), 20.0f));
    tabLayout.setIndicatorLineHeight(ScreenUtils.dp2px(getContext(), 2.0f));
    tabLayout.setTitleTypeface(Typeface.DEFAULT_BOLD);
    tabLayout.setTitleViewIds(R.layout.tab_item, R.id.title);
    // The indicator takes the theme's primary color each time it is asked, and dividers are
    // transparent.
    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override public int getIndicatorColor(int position) {
        return ThemeManager.getInstance(getContext())
            .getColor(R.attr.colorPrimary);
      }

      @Override public int getDividerColor(int position) {
        return Color.TRANSPARENT;
      }
    });      
    viewPager = view.findViewById(R.id.view_pager);
    // The presenter is cast to SearchHeaderView, so any other type throws ClassCastException.
    titleBar = (SearchHeaderView) getPresenter();
    titleBar.setPillBackground(R.drawable.home_search_bg_main);
    titleBar.setViewBackgroundColor(Color.WHITE);
    if (StatusBarUtils.isImmersive()) {
      titleBar.applyTopPadding();
      if (((BaseActivity) getActivity()).getThemeConfig() != null) {
        ((BaseActivity) getActivity()).getThemeConfig().applyTabsStatusBar();
      }
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int
      positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    trackPage(position);
    currentPosition = position;
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  /**
   * Builds page fragments on demand and keeps soft references to them, keyed by position, so
   * getCachedFragment can reach them later. The garbage collector may clear these references under
   * memory pressure.
   */
  public static class TabPagerAdapter extends FragmentPagerAdapter {
    public SparseArray<SoftReference<BaseFragment>> fragmentCache = new
        SparseArray<>();
    public String[] titles;

    public TabPagerAdapter(Context context, FragmentManager fm) {
      // With this behavior only the visible page reaches the resumed state.
      super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      // getCount uses this array's length, while getItem builds pages only for positions 0 to 3.
      titles = context.getResources().getStringArray(R.array.bottom_tabs);
    }

    /**
     * Matches without regard to case; a null or unknown name returns 0, the feature tab.
     */
    public int getTabPosition(String tab) {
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

    @Override public CharSequence getPageTitle(int position) {
      return titles[position];
    }

    /**
     * Reuses the cached fragment while its reference still holds. Otherwise it creates one for the
     * position and caches it, replacing any cleared entry.
     */
    @Override public Fragment getItem(int position) {
      BaseFragment fragment = null;
      SoftReference<BaseFragment> fragmentRef = fragmentCache.get(position);
      if (fragmentRef != null) {
        fragment = fragmentRef.get();
      }
      if (fragment != null) return fragment;
      switch (position) {
        case 0:
          fragment = new FeatureFragment.AppFeatureFragment();
          break;
        case 1:
          fragment = new BaseRankFragment.AppRankFragment();
          break;
        case 2:
          fragment = new AppListFragment.AppList();
          break;
        case 3:
          fragment = new CategoryTabFragment.SoftTabFragment();
          break;
      }
      fragmentRef = new SoftReference<>(fragment);
      fragmentCache.put(position, fragmentRef);
      return fragment;
    }

    public BaseFragment getCachedFragment(int position) {
      // Positions that were never built have no key, so they return null before any lookup.
      if (fragmentCache.indexOfKey(position) < 0) return null;
      SoftReference<BaseFragment> ref = fragmentCache.get(position);
      if (ref != null) return ref.get();
      return null;
    }

    @Override public int getCount() {
      return titles.length;
    }
  }

  /**
   * Handles a deep link by reading the "fragment" query parameter and switching to that tab, with
   * unknown names going to tab 0. Delivery of the intent is posted to the pager's queue so it runs
   * after the tab switch has been handled.
   */
  @Override public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    Uri data = intent.getData();
    if (data == null) return;
    String fragment = data.getQueryParameter("fragment");
    if (TextUtils.isEmpty(fragment)) {
      return;
    } else {
      final int position = tabAdapter.getTabPosition(fragment);
      viewPager.setCurrentItem(position);
      viewPager.post(new Runnable() {
        @Override public void run() {
          // If the page's fragment is not cached when this runs, the intent is not delivered to
          // it.
          BaseFragment fragment = getAdapter(TabsFragment.this).getCachedFragment(position);
          if (fragment != null) fragment.onNewIntent(intent);
        }
      });
    }
  }
}
