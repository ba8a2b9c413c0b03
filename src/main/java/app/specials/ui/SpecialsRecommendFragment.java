/*
 * Lists the specials with the loader's hot flag false and is otherwise set up like
 * SpecialsPageFragment: banner cards, load-more only, 15 dp spacing, and a page view on each visit
 * under its own from code.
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

public class SpecialsRecommendFragment extends BaseListFragment {
	public SpecialsRecommendFragment() {
		Bundle args = new Bundle();
		args.putBoolean("isEnablePullRefresh", false);
		args.putBoolean("isEnablePullLoadMore", true);
		setArguments(args);
	}

	public static Fragment newInstance() {
		return new SpecialsRecommendFragment();
	}

	@Override
	public RecyclerDataAdapter createAdapter() {
		return new SpecialsBannerAdapter(getActivity(), requestManager);
	}

	@Override
	public PageLoader createLoader() {
		// false selects the non-hot list, the only difference in data from SpecialsPageFragment.
		return new SpecialsPageListLoader(false);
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

		// Reported on every onVisible call, with a from code different from the hot list's.
		StatisticsManager.getInstance().reportPageView("10010", "55_00_0_212_0");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverlayEnabled(false);
	}
}
