/*
 * Shows the story as swipeable pages built from the page config that StoryResourceManager loaded.
 * onCreate calls ensureReady before the view exists, so onActivityCreated can turn pageConfig into
 * one page per normal entry plus an optional last page and hand them to the pager adapter.
 * Navigation requests arrive as LabelHolder events over EventBus, and page views are prepared when
 * the adapter instantiates them and released when it destroys them or the fragment is destroyed.
 */
package story.page;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;
import app.net.BaseRequest;
import app.stat2.StatisticsManager;
import app.task.LabelHolder;

import app.ui.scale.ScaledPagerAdapter;

import com.mobile.indiapp.R;
import com.mobile.indiapp.story.bean.PageNormal;
import com.mobile.indiapp.story.bean.StoryPageConfig;
import com.mobile.indiapp.story.widget.BasePage;
import com.ryanharter.viewpager.ViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import story.manager.StoryResourceManager;
import app.story.topic.TopicAppsRequest;
import app.story.page.StoryLastPage;
import app.story.page.StoryNormalPage;

public class StoryPageFragment extends BaseFragment implements BaseRequest.Callback, ViewPager.OnPageChangeListener{

	public View rootView;
	public ViewPager viewPager;
	public ArrayList<View> pages;

	/**
	 * Source tag from the from query parameter of the _uri argument; statistics are reported only
	 * when it is non-empty.
	 */
	public String from;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewPager = rootView.findViewById(R.id.story_pager);
		viewPager.setOnPageChangeListener(this);
		// Pages are built before the request is sent, and buildPages needs viewPager assigned
		// above.
		buildPages();
		loadStoryPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StoryResourceManager.getInstance().ensureReady();
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arg = getArguments();
		if (arg != null) {
			Uri uri = arg.getParcelable("_uri");
			if (uri != null) {
				from = uri.getQueryParameter("from");
				if (!TextUtils.isEmpty(from)) {
					// Opening reports page 1, so from=home gives 170_3_1_0_home, the same code
					// onPageSelected reports for position 0.
					StatisticsManager.getInstance().report("10010", "170_3_{B}_0_{D}".replace("{B}",
							"1").replace("{D}", from));
				}
			}
		}
		rootView = inflater.inflate(R.layout.fragment_story_page, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases every page, including any the adapter still shows, before dropping them; the
		// unregister below pairs with the register in onCreate.
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				((BasePage) pages.get(i)).release();
			}
			pages.clear();
		}
		System.gc();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onReceiveReadAgain(LabelHolder holder) {
		if (viewPager != null) {
			String label = holder.getLabel();
			// next moves one page forward and does nothing on the last page; any other label is
			// read as a page index, and unparsable or out-of-range values go to page 0, so with 5
			// pages both 7 and abc show the first page.
			if (label.equalsIgnoreCase("next")) {
				int position = viewPager.getCurrentItem() + 1;
				if(position < pages.size()){
					viewPager.setCurrentItem(position);
				}
			} else {
				int lable;
				try {
					lable = Integer.valueOf(label);
				} catch (Exception ex) {
					lable = 0;
				}
				if (lable < 0 || lable >= pages.size()) {
					lable = 0;
				}
				viewPager.setCurrentItem(lable);
			}
		}
	}

	@Override
	public void onResponseSuccess(Object successObj, Object request, boolean runImmediately) {

	}

	@Override
	public void onResponseFailure(Exception ex, Object request) {

	}

	/**
	 * starts the topic apps request
	 */
	public final void loadStoryPage(){
		TopicAppsRequest.create(getActivity(),this).send();
	}

	/**
	 * build Story page
	 */
	public final void buildPages(){
		// Reuses the list across rebuilds, releasing old pages first; with no config or an empty
		// normal list no page is added, even if a last page is configured, and the pager shows
		// nothing.
		if(pages == null){
			pages = new ArrayList<View>();
		} else {
			for (int i = 0; i < pages.size(); i++) {
				((BasePage) pages.get(i)).release();
			}
			pages.clear();
		}

		StoryPageConfig storyPageConfig = StoryResourceManager.getInstance().pageConfig;
		if(storyPageConfig != null  && storyPageConfig.pageNormalList != null && storyPageConfig.pageNormalList.size() > 0 ){
			for(int i = 0 ; i< storyPageConfig.pageNormalList.size() ; i++){
				PageNormal pageNormal = storyPageConfig.pageNormalList.get(i);
				StoryNormalPage storyNormalPage = new StoryNormalPage(getActivity(), pageNormal);
				storyNormalPage.setFrom(from);
				pages.add(storyNormalPage);
			}
			if(storyPageConfig.pageLast != null){
				StoryLastPage storyLastPage = new StoryLastPage(getContext() , storyPageConfig.pageLast);
				storyLastPage.setFrom(from);
				pages.add(storyLastPage);
			}
		}
		// A new adapter is set on each build so the pager reads the rebuilt list.
		viewPager.setAdapter(new StoryPagerAdapter());
	}


	public class StoryPagerAdapter extends ScaledPagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are created up front in buildPages; the adapter only prepares a page when
			// attaching it and releases it when removing it, so a page can be prepared again after
			// scrolling back.
			View view = pages.get(position);
			((BasePage) view).prepare();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((BasePage) object).release();
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so selecting the third page, position 2, with from=home reports
		// 170_3_3_0_home.
		if (!TextUtils.isEmpty(from)) {
			StatisticsManager.getInstance().report("10010", "170_3_{B}_0_{D}".replace("{B}",
					"" + (position + 1)).replace("{D}", from));
		}
	}
}
