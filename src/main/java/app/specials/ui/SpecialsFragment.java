/*
 * Shows the specials page as a paged list, with pull-to-refresh and load-more turned on through
 * constructor arguments. Pages come from SpecialsPageItemsLoader, pass unchanged through
 * SpecialsPageItemsConverter and are drawn by SpecialsPageAdapter. A ToolbarView presenter shows
 * two icons: one opens the download manager and the other opens search. The toolbar is set up only
 * after the base content exists, and items are spaced 15 dp apart.
 */
package app.specials.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.list.BaseListFragment;
import app.list.PageLoader;
import app.list.RecyclerDataAdapter;
import app.list.ResultConverter;
import app.specials.detail.adapter.SpecialsPageAdapter;
import app.specials.pagedata.SpecialsPageItemsConverter;
import app.specials.pagedata.SpecialsPageItemsLoader;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;

public class SpecialsFragment extends BaseListFragment {
	public ToolbarView toolbar;

	public SpecialsFragment() {
		// Set in the constructor so the arguments are in place before the base list fragment reads
		// them.
		Bundle args = new Bundle();
		args.putBoolean("isEnablePullRefresh", true);
		args.putBoolean("isEnablePullLoadMore", true);
		setArguments(args);
	}

	public static SpecialsFragment newInstance() {
		return new SpecialsFragment();
	}

	/**
	 * Both helpers return the same context field, for the toolbar listeners to use when starting
	 * activities.
	 */
	public static Context getContextOf(SpecialsFragment f) {
		return f.context;
	}

	public static Context getContextOfSearch(SpecialsFragment f) {
		return f.context;
	}

	@Override
	public RecyclerDataAdapter createAdapter() {
		return new SpecialsPageAdapter(getActivity(), requestManager);
	}

	@Override
	public PageLoader createLoader() {
		return new SpecialsPageItemsLoader();
	}

	@Override
	public ResultConverter createConverter() {
		return new SpecialsPageItemsConverter();
	}

	public final void setupToolbar() {
		// The presenter is the ToolbarView returned by createPresenter.
		toolbar = (ToolbarView) getPresenter();
		toolbar.showHighlight();
		toolbar.getStringRes(R.string.SPECIALS);

		toolbar.setSecondIconVisible(true);
		toolbar.setSecondIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(), R.drawable.vector_download_selected_addwordtab_left,
				new int[]{1, 2}, new int[]{0xFF717171, 0xFF575757}));

		toolbar.setThirdIconVisible(true);
		toolbar.setThirdIconDrawable(DrawableFactory.loadWrappedDrawable(getContext(), R.drawable.vector_search_addwordtab_right,
				new int[]{1}, new int[]{0xFF717171}));

		// The action listener opens the download manager, and the image listener below opens
		// search.
		toolbar.setActionListener(new ToolbarView.ActionListener() {
			@Override
			public void onAction(View v) {
				DownloadManagerActivity.start(getContextOf(SpecialsFragment.this));
			}
		});
		toolbar.setImageListener(new ToolbarView.ImageListener() {
			@Override
			public void onImageClick(View view) {
				SearchActivity.start(getContextOfSearch(SpecialsFragment.this));
			}
		});
	}

	@Override
	public void onVisible(Bundle state) {
		super.onVisible(state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOverlayEnabled(false);
	}

	@Override
	public void onContentCreated(View content, Bundle savedInstanceState) {
		// super runs first so the presenter and the list exist before the toolbar and spacing are
		// set up.
		super.onContentCreated(content, savedInstanceState);

		setupToolbar();
		addItemSpacing(DisplayUtil.dp2px(context, 15.0F));
	}

	@Override
	public BaseCardView createPresenter(Context context) {
		return new ToolbarView(context);
	}

	@Override
	public boolean isOverlay() {
		return true;
	}
}
