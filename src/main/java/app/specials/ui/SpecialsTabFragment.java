/*
 * Hosts two specials lists in sliding tabs below a dark-themed toolbar. Tab index 0, titled ALL,
 * gets SpecialsRecommendFragment; any other index gets SpecialsPageFragment, shown under HOT. The
 * toolbar's action opens the download manager and its image click opens search.
 */
package app.specials.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.list.SlidingTabFragment;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;

public class SpecialsTabFragment extends SlidingTabFragment {

	public static SpecialsTabFragment newInstance() {
		return new SpecialsTabFragment();
	}

	public final void setupToolbarAndTabs() {
		ToolbarView toolbar = (ToolbarView) getPresenter();
		toolbar.setIconAlpha(0xFFFFFFFF);
		toolbar.setSecondIconVisible(true);
		toolbar.setThirdIconVisible(true);
		toolbar.applyDarkTheme();
		toolbar.setTitle(getString(R.string.specials));

		toolbar.setActionListener(new ToolbarView.ActionListener() {
			@Override
			public void onAction(View v) {
				DownloadManagerActivity.start(getContext());
			}
		});

		toolbar.setImageListener(new ToolbarView.ImageListener() {
			@Override
			public void onImageClick(View view) {
				SearchActivity.start(getContext());
			}
		});
	}

	@Override
	public BaseCardView createPresenter(Context context) {
		return new ToolbarView(context);
	}

	@Override
	public void onContentCreated(View content, Bundle savedInstanceState) {
		// super runs first so the base content exists; the tabs are set up before the toolbar.
		super.onContentCreated(content, savedInstanceState);
		setupTabs(
				new String[]{"ALL", "HOT"},
				new TabFragmentFactory());
		setupToolbarAndTabs();
	}

	public static class TabFragmentFactory implements FragmentProvider {
		@Override
		public Fragment createFragment(int index) {
			// Any index other than 0 falls through to the hot list.
			if (index == 0) {
				return SpecialsRecommendFragment.newInstance();
			}
			return SpecialsPageFragment.newInstance();
		}
	}
}
