/*
 * Vertical header that stacks a tab strip above an auto-scrolling banner and gives a scroll
 * controller the heights and threshold it needs to collapse the header. onFinishInflate finds both
 * children and reads the expanded height (banner pager) and collapsed height (category dimension).
 * setBannerVisible rewrites the shared fields expandHeight, threshold and bannerVisible, and
 * setTabProgress and getThreshold read them. Setters that reach tabLayout or bannerView must run
 * after inflation.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import app.home.list.BannerAdapter;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.DiscoverBanner;
import com.mobile.indiapp.bean.HeadAgility;
import com.mobile.indiapp.track.TrackInfo;

import java.util.List;

/**
 * The scroll controller reads expandHeight, collapseHeight and threshold and drives the tab strip
 * via setTabProgress, expand and collapse.
 */
public class CollapseLayout extends LinearLayout {

    public HomeTabLayout tabLayout;

    public BannerView bannerView;

    public boolean bannerVisible = true;

    public float expandHeight;

    public float collapseHeight;

    public RequestManager requestManager;

    /**
     * Zero means not yet computed; getThreshold fills it lazily and setBannerVisible overwrites
     * it.
     */
    public float threshold = 0;

    public CollapseLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public CollapseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Progress is passed to the tab strip's offset, with 1 meaning expanded and 0 collapsed. With
     * the banner hidden, any caller value is replaced by 1, so the tab strip stays in its expanded
     * offset.
     */
    public void setTabProgress(float progress) {
        if (!bannerVisible) {
            progress = 1f;
        }
        tabLayout.setOffset(progress);
    }

    public void setTabData(List<HeadAgility> headAgilities, TrackInfo trackInfo) {
        // A null or empty list leaves the tab strip's current items and track info unchanged.
        if (headAgilities != null && !headAgilities.isEmpty()) {
            tabLayout.setTrackInfo(trackInfo);
            tabLayout.setHeadAgilitys(headAgilities);
        }
    }

    /**
     * Without a banner view or list nothing changes. Otherwise each call installs a new adapter
     * bound to the current requestManager, so setRequestManager should come first.
     */
    public void setBannerData(List<DiscoverBanner> bannerList, TrackInfo trackInfo) {
        if (bannerView == null || bannerList == null) {
            return ;
        }
        BannerAdapter adapter = new BannerAdapter(getContext(), requestManager, 1, trackInfo);
        bannerView.setAdapter(adapter);
        bannerView.setData(bannerList);
    }

    public void pauseBanner() {
        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
    }

    public void resumeBanner() {
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    public float getCollapseHeight() {
        return collapseHeight;
    }

    public float getExpandHeight() {
        return expandHeight;
    }

    public float getThreshold() {
        // Computed once: banner pager height plus tab top and bottom margins, tab height and 10dp.
        // For example, 400 + 8 + 8 + 48 + 30 gives 494 px. A nonzero value set by setBannerVisible
        // is returned as is.
        if (threshold == 0) {
            threshold = getExpandHeight() + getResources().getDimensionPixelOffset(R.dimen.home_tab_margin_top) + getResources().getDimensionPixelOffset(R.dimen.home_tab_margin_bottom) + getResources().getDimensionPixelOffset(R.dimen.home_tab_height) + DisplayUtil.dp2px(getContext(), 10.0F);
        }
        return threshold;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tabLayout = findViewById(R.id.tab_layout);
        bannerView = findViewById(R.id.banner_view_home);
        // The banner view must exist in the inflated layout, since its pager height is read here
        // without a null check.
        expandHeight = bannerView.getPagerHeight();
        collapseHeight = getResources().getDimension(R.dimen.home_category_height);
    }

    public void setBannerVisible(int visible) {
        if (bannerView != null) {
            bannerView.setVisibility(visible);
            if (visible == View.VISIBLE) {
                bannerVisible = true;
                expandHeight = bannerView.getPagerHeight();
                // Unlike the lazy value in getThreshold, this sum also adds the action bar height.
                threshold = getExpandHeight() + getResources().getDimensionPixelOffset(R.dimen.actionbar_height) + getResources().getDimensionPixelOffset(R.dimen.home_tab_margin_top) + getResources().getDimensionPixelOffset(R.dimen.home_tab_margin_bottom) + getResources().getDimensionPixelOffset(R.dimen.home_tab_height) + DisplayUtil.dp2px(getContext(), 10.0F);
            } else {
                bannerVisible = false;
                // With no banner, the expanded and collapsed heights are equal and the threshold
                // becomes 1, which is nonzero, so getThreshold will not recompute it.
                expandHeight = collapseHeight;
                threshold = 1;
                LayoutParams params = (LayoutParams) tabLayout.getLayoutParams();
                // Pulls the tab strip up by the collapse header height plus the collapse tab
                // height, so it sits over the space left by the hidden banner.
                params.topMargin = (int) -(getResources().getDimension(R.dimen.collapse_header_height) + getResources().getDimension(R.dimen.collapse_tab_height));
            }
        }
    }

    /**
     * tabLayout must already be found by onFinishInflate, or this throws.
     */
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
        tabLayout.setRequestManager(requestManager);
    }

    public void expand() {
        // Posted to the view's message queue, so the offset is applied after work already queued,
        // such as a pending layout pass, rather than during the caller's frame.
        post(new Runnable() {
            @Override
            public void run() {
                setTabProgress(1f);
            }
        });
    }

    public void collapse() {
        post(new Runnable() {
            @Override
            public void run() {
                setTabProgress(0f);
            }
        });
    }
}
