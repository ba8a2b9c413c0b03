package com.prinerel.silent;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadTaskHelper;
import app.download.manager.DownloadManager2;
import app.net.BaseRequest;
import app.net.request.ForceRecommendRequest;
import app.update.ChannelManager;

import com.mobile.indiapp.bean.ForceRecommendAppBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * Fetches the server's list of bound (force-recommended) apps on wifi and marks the download
 * tasks of those packages as force-recommended with their show positions, so the bound-app rules
 * (silent download in the background, the update and home page entries) apply to them.
 */
public class SilentDownloadManager implements BaseRequest.Callback<List<ForceRecommendAppBean>> {

    public static final SilentDownloadManager instance = new SilentDownloadManager();

    public volatile List<ForceRecommendAppBean> boundApps = new ArrayList<>();

    public void fetchSilentIfAllowed() {
        if (!"wifi".equals(ChannelManager.getInstance().getChannel())) {
            return;
        }
        ForceRecommendRequest.create(this).send();
    }

    @Override
    public void onResponseSuccess(List<ForceRecommendAppBean> list, Object requestId, boolean fromCache) {
        if (list == null) {
            return;
        }
        boundApps = list;
        for (ForceRecommendAppBean bean : list) {
            DownloadTaskInfo task = DownloadTaskHelper.findTaskByPackage(bean.packageName);
            if (task != null) {
                task.setForceRecommendApp(true);
                task.setForceRecAppShowPosition(bean.showPosition);
                DownloadManager2.getInstance().saveExtendInfo(task);
            }
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object requestId) {
    }
}
