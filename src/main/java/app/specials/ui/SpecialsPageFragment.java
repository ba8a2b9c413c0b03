/*
 * Lists the hot specials as banner cards: the loader is built with hot set to true,
 * SpecialsPageListExtractor unwraps each result and SpecialsBannerAdapter draws the items.
 * Pull-to-refresh is off and load-more is on, both set through constructor arguments. It reports a
 * page view each time the page becomes visible, and items are spaced 15 dp apart.
 */
package app.specials.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.list.BaseListFragment;
import app.list.PageLoader;
import app.list.RecyclerDataAdapter;
import app.list.ResultConverter;
import app.specials.detail.adapter.SpecialsBannerAdapter;
import app.specials.pagedata.SpecialsPageListExtractor;
import app.specials.pagedata.SpecialsPageListLoader;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;

public class SpecialsPageFragment extends BaseListFragment<SpecialsPageListData, SpecialsPageItem> {

    public SpecialsPageFragment() {
        Bundle args = new Bundle();
        args.putBoolean("isEnablePullRefresh", false);
        args.putBoolean("isEnablePullLoadMore", true);
        setArguments(args);
    }

    public static Fragment newInstance() {
        return new SpecialsPageFragment();
    }

    @Override
    public RecyclerDataAdapter createAdapter() {
        return new SpecialsBannerAdapter(getActivity(), requestManager);
    }

    @Override
    public PageLoader createLoader() {
        // true selects the hot list; SpecialsRecommendFragment passes false.
        return new SpecialsPageListLoader(true);
    }

    @Override
    public ResultConverter createConverter() {
        return new SpecialsPageListExtractor();
    }

    @Override
    public void onContentCreated(View content, Bundle savedInstanceState) {
        super.onContentCreated(content, savedInstanceState);

        addItemSpacing(DisplayUtil.dp2px(context, 15.0F));
    }

    @Override
    public void onVisible(Bundle state) {
        super.onVisible(state);

        // Sent on every onVisible call, so switching back to this tab reports again.
        StatisticsManager.getInstance().reportPageView("10010", "55_00_0_211_0");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverlayEnabled(false);
    }
}
