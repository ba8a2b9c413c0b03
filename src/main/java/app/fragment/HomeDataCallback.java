/*
 * Main-thread hop that passes a processed page and its originating request from a HomeDataTask
 * back to the fragment's handleLoadResult.
 */
package app.fragment;

import com.mobile.indiapp.bean.HomeData;

class HomeDataCallback implements Runnable {


    private final HomeData homeData;
    private final HomeDataTask homeDataTask;

    HomeDataCallback(HomeDataTask homeDataTask, HomeData homeData) {
        this.homeDataTask = homeDataTask;
        this.homeData = homeData;
    }

    @Override
    public void run() {
        homeDataTask.homeFragment.handleLoadResult(this.homeData, homeDataTask.request);
    }
}
