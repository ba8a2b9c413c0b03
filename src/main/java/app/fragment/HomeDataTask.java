/*
 * Prepares a received home page off the main thread: it filters the page, loads banner ads,
 * gathers the page's apps into the fragment's shared appList and fills item ads from it. It then
 * posts a HomeDataCallback so handleLoadResult runs on the main thread.
 */
package app.fragment;

import app.ad.home.HomeAdKt;
import app.home.filter.HomeDataHelper;
import app.net.request.HomeDataRequest;
import app.util2.LogUtils;
import app.util2.SystemUtils;

import com.mobile.indiapp.bean.HomeData;
import com.mobile.indiapp.common.BaseApplication;

/**
 * Runs on ThreadPools.cachedThreadPool and processes a page off the main thread.
 */
public class HomeDataTask implements Runnable {


    final HomeFragment homeFragment;
    final HomeDataRequest request;
    private final HomeData homeData;

    public HomeDataTask(HomeFragment homeFragment, HomeDataRequest request, HomeData homeData) {
        this.homeFragment = homeFragment;
        this.request = request;
        this.homeData = homeData;
    }

    @Override
    public void run() {
        // A first page starts a fresh list, so apps from earlier pages are dropped before this
        // page's apps are collected.
        if (request.page == 1) {
            homeFragment.appList.clear();
            LogUtils.logVerbose("clear page list");
        }
        HomeDataHelper.processHomeData(homeData, request.page);
        HomeAdKt.loadTopBannerAds(homeData.banner);
        homeFragment.collectItemApps(homeData.items);
        HomeAdKt.fillHomeItemAds(homeData.items, homeFragment.appList);
        if (SystemUtils.isFragmentAlive(homeFragment))
            BaseApplication.postToMainHandler(new HomeDataCallback(this, homeData));
    }
}
