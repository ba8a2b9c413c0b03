/*
 * Shows a panel of downloaded apps and recommended apps. onActivityCreated first shows
 * recommendations parsed from a stored preference string, then requests fresh ones with
 * AppRecommendRequest. A non-empty response replaces them, while an empty response or a failure
 * falls back to the same stored string. The downloaded-apps view reloads on qualifying download
 * task changes and whenever a package appears or goes.
 */
package app.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.AppRecommendRequest;
import app.stat2.StatisticsManager;
import app.util2.ListUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.widget.ScreenFolderDownloadedApps;
import com.mobile.indiapp.widget.ScreenFolderRecommendApps;

import java.util.ArrayList;
import java.util.List;

public class ScreenFolderFragment extends BaseAppFragment implements BaseRequest.Callback {
    public ScreenFolderDownloadedApps downloadedAppsView;
    public ScreenFolderRecommendApps recommendAppsView;
    public List<AppDetails> recommendApps = new ArrayList<AppDetails>();

    public static ScreenFolderFragment newInstance() {
        final ScreenFolderFragment fragment = new ScreenFolderFragment();
        return fragment;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        // bindViews must run here, before onActivityCreated uses both views.
        View rootView = inflater.inflate(R.layout.widget_screen_folder, null);

        bindViews(rootView);

        return rootView;
    }

    public void bindViews(View view) {
        downloadedAppsView = view.findViewById(R.id.screen_folder_downloaded_apps);

        recommendAppsView = view.findViewById(R.id.screen_folder_recommend_apps);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty stored string, or a parse that gives null or nothing, hides the recommendation
        // row until a response arrives.
        String cacheKey = PrefsStore.getString(NineAppsApplication.getAppContext(), "SCREEN_FOLDER_RECOMMEND_APPS_CACHE_KEYS", "");
        if (!TextUtils.isEmpty(cacheKey)) {
            List<AppDetails> cacheApps = AppRecommendRequest.parseAppList(cacheKey);
            if ((cacheApps == null) || (!ListUtils.isListNotEmpty(cacheApps))) {
                recommendAppsView.setVisibility(View.GONE);
            } else {
                recommendAppsView.setDates(cacheApps);
                if (recommendAppsView.getVisibility() != View.VISIBLE) {
                    recommendAppsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            recommendAppsView.setVisibility(View.GONE);
        }

        loadRecommendApps();

        // The request's own tracking event is sent inside loadRecommendApps, before this page
        // event.
        StatisticsManager.getInstance().trackPage("10010", "160_2_0_0_1");
    }

    public final void loadRecommendApps() {
        // The "{D}" placeholder becomes "1" when the request is sent and "2" in onResponseSuccess.
        StatisticsManager.getInstance().trackPage("10010", "160_5_1_0_{D}".replace("{D}", "1"));
        AppRecommendRequest request = AppRecommendRequest.create(this, false);
        okhttp3.Call networkRequest = request.send();
        RequestCanceller.from(this).bindCancel(networkRequest);
    }

    @Override
    public void onResponseSuccess(Object result, Object params, boolean fromCache) {
        // A null result leaves the row as it is; any other result is cast to a list of AppDetails.
        if (result == null) {
            return;
        }

        if (params instanceof AppRecommendRequest) {
            StatisticsManager.getInstance().trackPage("10010", "160_5_1_0_{D}".replace("{D}", "2"));
            // Clearing first means the list holds only this response, or only the cache when the
            // response is empty. The row is then made visible even if both are empty.
            recommendApps.clear();

            List<AppDetails> apps = (List<AppDetails>) result;
            if (apps.size() > 0) {
                recommendApps.addAll(apps);
            } else {
                //Take out the cache
                String cacheKey = PrefsStore.getString(NineAppsApplication.getAppContext(), "SCREEN_FOLDER_RECOMMEND_APPS_CACHE_KEYS", "");
                if (!TextUtils.isEmpty(cacheKey)) {
                    List<AppDetails> cacheApps = AppRecommendRequest.parseAppList(cacheKey);
                    if ((cacheApps != null) && (!cacheApps.isEmpty())) {
                        recommendApps.addAll(cacheApps);
                    }
                }
            }
            recommendAppsView.setDates(recommendApps);
            if (recommendAppsView.getVisibility() != View.VISIBLE) {
                recommendAppsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object params) {
        // A failure keeps recommendations already loaded; only when there are none does it fall
        // back to the cache or hide the row.
        if (recommendApps.size() > 0) {
            return;
        }
        String cacheKey = PrefsStore.getString(NineAppsApplication.getAppContext(), "SCREEN_FOLDER_RECOMMEND_APPS_CACHE_KEYS", "");
        if (!TextUtils.isEmpty(cacheKey)) {
            List<AppDetails> cacheApps = AppRecommendRequest.parseAppList(cacheKey);
            if ((cacheApps == null) || (cacheApps.isEmpty())) {
                recommendAppsView.setVisibility(View.GONE);
            } else {
                recommendApps.addAll(cacheApps);
                recommendAppsView.setDates(recommendApps);
                if (recommendAppsView.getVisibility() != View.VISIBLE) {
                    recommendAppsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            recommendAppsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTaskInfo taskInfo, int errorCode, int originalStatus) {
        super.onTaskStateChanged(taskInfo, errorCode, originalStatus);
        // APK tasks that finished downloading or installing refresh the list
        if (taskInfo.getResType() == 0) {
            // Only error codes 5 and 7 trigger a reload; other states reach the base class only.
            if ((errorCode == 5) || (errorCode == 7)) {
                downloadedAppsView.reloadApps();
            }
        }
    }

    @Override
    public void onPackageMissing(String pkgName) {
        super.onPackageMissing(pkgName);
        downloadedAppsView.reloadApps();
    }

    @Override
    public void onPackageFound(PackageInfo pkgInfo) {
        super.onPackageFound(pkgInfo);
        downloadedAppsView.reloadApps();
    }
}
