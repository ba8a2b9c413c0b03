/*
 * Hosts a tabbed tool screen: a sliding tab strip over a view pager whose pages come from the
 * nested TabsAdapter. onCreate stores the activity as context and reads the starting tab from the
 * "index" argument. createPresenter builds the toolbar, and createContentView inflates and binds
 * the strip and the pager. onActivityCreated then titles the toolbar, builds the adapter from
 * tabTitles and links the strip to the pager. onNewIntent lets a deep link pick a tab by its
 * "subfragment" query parameter and forwards the intent to that tab's fragment.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.widget.SlidingTabLayout;
import com.mobile.indiapp.widget.TouchViewPaper;

import link.router.LinkIntents;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

public class AppManageFragment extends BaseStateFragment implements
        ViewPager.OnPageChangeListener {
    public SlidingTabLayout tabLayout;

    public TouchViewPaper viewPager;

    public String[] tabTitles;

    /**
     * Page shown first; it stays 0 unless the arguments carry an int under "index".
     */
    public int initialTab;

    public TabsAdapter pagerAdapter;

    /**
     * The hosting activity, taken in onCreate and used for resources in onActivityCreated.
     */
    public Context context;

    public static AppManageFragment newInstance() {
        return new AppManageFragment();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Intents whose data LinkIntents.isEmptyUri rejects leave the current tab alone.
        Uri uri = newIntent.getData();
        if (LinkIntents.isEmptyUri(uri)) {
            return;
        }
        // The value is trimmed so padded names still match; a null or blank value skips tab
        // switching entirely.
        String subFragmentName = uri.getQueryParameter("subfragment");
        if (subFragmentName != null) {
            subFragmentName = subFragmentName.trim();
        }
        if (!TextUtils.isEmpty(subFragmentName)) {
            // For example, subfragment=apkfile matches APKFILE regardless of case and gives 1.
            int tabIndex = tabIndexFor(subFragmentName);
            // instantiateItem returns the fragment already held for that page. Indexes past the
            // last page give null, which the instanceof check skips.
            Fragment fragment = tabIndex < pagerAdapter.getCount()
                    ? (Fragment) pagerAdapter.instantiateItem(viewPager, tabIndex) : null;
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onNewIntent(newIntent);
            }
            // The switch comes after the intent is forwarded, so the tab's fragment has received
            // it before it is brought to the front.
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_manage_layout, container, false);
        bindViews(view);
        return view;
    }
    public void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tools_title_layout);
        viewPager = view.findViewById(R.id.tools_viewpager);
    }

    /**
     * Maps a name to a tab position with case-insensitive matching; unknown names fall back to 0,
     * the first tab.
     */
    public final int tabIndexFor(String subfragmentName) {
        if ("APPUNINSTALL".equalsIgnoreCase(subfragmentName)) {
            return 0;
        }
        if ("APKFILE".equalsIgnoreCase(subfragmentName)) {
            return 1;
        }
        if ("MOVETOSDCARD".equalsIgnoreCase(subfragmentName)) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must already be set by onCreate, and toolbarView by createPresenter, before this
        // runs.
        toolbarView.setTitle(context.getResources().getString(R.string.tools_apk_manage_title));
        toolbarView.hideDownloadNotice();
        toolbarView.showHighlight();
        // Only one title is given, so the adapter's count, and with it the number of pages and
        // tabs, is one; TabsAdapter.getCount follows this array's length.
        tabTitles = new String[] {
                context.getResources().getString(R.string.appmanage_uninstall)
        };
        pagerAdapter = new TabsAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The strip gets its title layout and text id before setViewPager, which builds the tabs
        // from the adapter's titles.
        tabLayout.setTitleViewIds(R.layout.tools_tabtitle_layout, R.id.tools_tabtitle);
        tabLayout.setDividerColors(Color.TRANSPARENT);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Applied after the adapter is set, so the pager can move to the page given by the "index"
        // argument.
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            initialTab = getArguments().getInt("index", 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the first page sends an event, 10001 with 100_0_0_0_0; other positions are ignored.
        switch (position) {
            case 0:
                StatisticsManager.getInstance().trackEvent("10001", "100_0_0_0_0");
                break;
            default:
                break;
        }
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        toolbarView = new ToolbarView(getActivity());
        return toolbarView;
    }

    /**
     * Creates tab fragments by position and takes titles and count from the array it is given, so
     * titles and getItem cases must line up index for index.
     */
    public static class TabsAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public TabsAdapter(FragmentManager fm, String[] titles) {
            // With this behavior only the current page's fragment is resumed; the others are held
            // at the started state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    // Returns a new UninstallFragment; FragmentPagerAdapter asks for an item only
                    // when it holds no fragment for that position yet.
                    return UninstallFragment.newInstance();
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Set in createPresenter and used in onActivityCreated.
     */
    public ToolbarView toolbarView;
}
