/*
 * Loads ads for one placement by trying its ad requests in list order until one fills. loadAd
 * opens a session with a new request id and start time, loadAdInternal validates the current
 * request and gets an adapter from the factory, and requestAd hands the request to that adapter. A
 * missing adapter, a skipped request or an adapter error advances adRequestIndex and tries the
 * next entry. A success queues the returned ads and resets the index, and callers then take them
 * with getAd while each step is logged through AdStatUtil.
 */
package com.ixnobex.feature.ad.mediator.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.entity.AdRequest;
import com.ixnobex.feature.ad.mediator.publish.IAdLoader;
import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapterFactory;
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject;
import com.ixnobex.feature.ad.remote.config.utils.AdLog;
import com.ixnobex.feature.ad.mediator.util.AdStatUtil;
import com.ixnobex.feature.ad.mediator.util.RequestHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class AdLoader implements IAdLoader{

    public static final String TAG = "AdLoader";
    /**
     * Key in the request params map; when it is present, getAdRequest picks the request whose
     * platform equals its value instead of the one at adRequestIndex.
     */
    public static final String SPECIAL_PLATFORM = "special_one_platform";

    public Context context;
    public AdPlacement adPlacement;
    public IAdAdapterFactory adAdapterFactory;

    /**
     * Built by checkLoadAd for the current request and used by requestAd right after it, so
     * checkLoadAd has to run first.
     */
    public IAdAdapter adAdapter;

    public IAdLoadedListener iAdLoadListener;

    public List<IAdObject> currentAdObjectList;
    /**
     * Position of the request being tried; reset to 0 after a success or a final failure so the
     * next session starts at the first entry.
     */
    public int adRequestIndex = 0;
    public String configVer;

    /**
     * Set just before the adapter call and cleared in its error or success callback; volatile so a
     * change made in a callback is visible to isLoading on another thread.
     */
    public volatile boolean isLoadingAd = false;
    public RequestParams requestParams;

    /**
     * One id per loadAd session, shared by every stats call in that session.
     */
    public String mReqIdClient;
    /**
     * Times the single adapter request, while totalReqStartTime times the whole session and is
     * zeroed once the session failure is logged.
     */
    public long reqStartTime;
    public long totalReqStartTime;

    public AdLoader(Context context, AdPlacement adPlacement, IAdAdapterFactory adAdapterFactory, String configVer) {
        currentAdObjectList = new LinkedList<>();
        this.context = context;
        this.adPlacement = adPlacement;
        this.adAdapterFactory = adAdapterFactory;

        this.configVer = configVer;
    }

    /**
     * Returns true only when a request can be sent now. An empty format reports error 5 straight
     * to the listener without resetting the index, and a missing request or unit id ends the
     * session with error 6. With no adapter for the platform, error 7 is logged, the index
     * advances and loadAdInternal runs again, so the waterfall continues inside this call and
     * false stops the outer caller.
     */
    private boolean checkLoadAd() {
        if (TextUtils.isEmpty(adPlacement.getFormat())) {
            if(iAdLoadListener != null) {
                iAdLoadListener.onLoadError(5, "format is null");
            }
            return false;
        }
        AdRequest adRequest = getAdRequest();
        if (adRequest == null || TextUtils.isEmpty(adRequest.getUnitid())) {
            notifyLoadFailed(6, "adRequest or adUnitId is null");
            return false;
        }
        adAdapter = adAdapterFactory.createAdAdapter(adRequest.getPlatform(), adPlacement.getFormat());
        if (adAdapter == null) {
            AdStatUtil.logFail(adPlacement, adRequest.getUnitid(), 7, configVer, mReqIdClient, totalReqStartTime);
            adRequestIndex++;
            loadAdInternal();
            return false;
        }
        if (isLoadingAd) {
            AdLog.e(TAG, "checkLoadAd->isLoadingAd:" + isLoadingAd);
        }
        return !isLoadingAd;
    }

    /**
     * get AdRequest according to current request index
     */
    private AdRequest getAdRequest() {
        // An index past the end means every entry has been tried; the null makes the callers end
        // the session.
        if (adPlacement == null
                || adPlacement.getAdRequests().size() <= adRequestIndex) {
            return null;
        } else {
            // Here the index only bounds the attempts: with two requests where the second matches,
            // indexes 0 and 1 both return that second request and index 2 returns null.
            if (requestParams != null
                    && requestParams.getRequestMap() != null
                    && requestParams.getRequestMap().get(SPECIAL_PLATFORM) != null) {
                String platform = requestParams.getRequestMap().get(SPECIAL_PLATFORM);
                List<AdRequest> adRequests = adPlacement.getAdRequests();
                for (AdRequest request : adRequests) {
                    if (request.getPlatform().equals(platform)) {
                        return request;
                    }
                }
                return null;
            }
            AdRequest adRequest = adPlacement.getAdRequests().get(adRequestIndex);
            return adRequest;
        }
    }

    /**
     * Each recursive pass advances the index first, so the chain stops once getAdRequest runs past
     * the list.
     */
    private void loadAdInternal() {
        if (!checkLoadAd()) {
            return;
        }
        requestAd();
    }

    /**
     * Ends a session: the index is reset, and the overall failure is logged once because
     * totalReqStartTime is zeroed after logging.
     */
    private void notifyLoadFailed(int failReason, String errMsg) {
        adRequestIndex = 0;
        if(totalReqStartTime > 0) {
            AdStatUtil.logFail(adPlacement, "", failReason, configVer, mReqIdClient, totalReqStartTime);
            totalReqStartTime = 0;
        }
        if (iAdLoadListener != null) {
            iAdLoadListener.onLoadError(failReason, errMsg);
        }
    }

    private void requestAd() {
        AdRequest adRequest = getAdRequest();
        if (adRequest == null || TextUtils.isEmpty(adRequest.getUnitid())) {
            notifyLoadFailed(6, "adRequest or adUnitId is null");
            return;
        }
        AdLog.i(TAG, "requestAd->adUnitId:" + adRequest.getUnitid() + ";currentIndex:" + adRequestIndex);
        // A flagged request is logged with code 9 and the next entry is tried without calling the
        // adapter.
        if (RequestHelper.isSkipRequestAd(adRequest)) {
            AdLog.i(TAG, "skip by too many no fill");
            AdStatUtil.logFail(adPlacement, adRequest.getUnitid(), 9, configVer, mReqIdClient, System.currentTimeMillis(), adRequest.getPlatform());
            isLoadingAd = false;
            adRequestIndex++;
            loadAdInternal();
            return;
        }
        // Marked before the adapter call so that a loadAd arriving while the request is out
        // returns early.
        isLoadingAd = true;
        AdRequestInfo.Builder builder = new AdRequestInfo.Builder().setCount(adRequest.getCount())
                .setUnitid(adRequest.getUnitid())
                .setExtra(adRequest.getExt())
                .setConfigVer(configVer)
                .setRequestParams(requestParams)
                .setReqId(mReqIdClient)
                .setPlaceId(adPlacement.getId());
        AdStatUtil.logStart(adPlacement, configVer, mReqIdClient, adRequest.getUnitid(), adRequest.getPlatform());
        reqStartTime = System.currentTimeMillis();
        // The callbacks capture this adRequest, so clicks, impressions and closes of an ad are
        // logged against the unit that loaded it even after the index moves on.
        adAdapter.requestAd(context, builder.build(), new IAdAdapter.IAdAdapterListener() {
            @Override
            public void onAdClosed(IAdObject adObject, boolean bySkip) {
                if(adObject == null) {
                    return;
                }
                AdStatUtil.logClose(adObject, adPlacement.getId(), adRequest.getUnitid(), configVer);
                if (iAdLoadListener != null) {
                    iAdLoadListener.onAdClosed(adObject, bySkip);
                }
            }

            @Override
            public void onClicked(IAdObject adObject) {
                if(adObject == null) {
                    return;
                }
                if (iAdLoadListener != null) {
                    iAdLoadListener.onClicked(adObject);
                }
                AdStatUtil.logClick(adObject, adPlacement.getId(), adRequest.getUnitid(), configVer);
                AdLog.i(TAG, "onClicked");
            }

            @Override
            public void onImpressed(IAdObject adObject) {
                if(adObject == null) {
                    return;
                }
                AdStatUtil.logImp(adObject, adPlacement.getId(), adRequest.getUnitid(), configVer);
                AdLog.i(TAG, "onImpressed");
            }

            @Override
            public void onLoadError(int errorCode, String errMsg) {
                if(reqStartTime > 0) {
                    AdStatUtil.logFail(adPlacement, adRequest.getUnitid(), errorCode, configVer, mReqIdClient, reqStartTime, adRequest.getPlatform());
                }
                RequestHelper.recordRequest(adRequest, false, errorCode);
                isLoadingAd = false;
                // The index advances before the lookup, so nextAdRequest is the following entry;
                // with none left the session ends with error 3, otherwise that entry is tried.
                adRequestIndex++;
                AdLog.i(TAG, "onLoadError->errorCode:" + errorCode + ";errorMsg:" + errMsg
                        + ";currentIndex:" + adRequestIndex);
                AdRequest nextAdRequest = getAdRequest();
                if (nextAdRequest == null) {
                    notifyLoadFailed(3, "no ad filled");
                    return;
                }
                AdLog.i(TAG, "onLoadError->loadAd again");
                loadAdInternal();
            }

            @Override
            public void onLoadSuccess(List<IAdObject> adObjectList) {
                // Two success events: one timed from the session start and one from this request's
                // start, the second tagged with the platform.
                if(reqStartTime > 0) {
                    AdStatUtil.logSuccess(adPlacement, adRequest.getUnitid(), configVer, mReqIdClient, totalReqStartTime, adObjectList);
                    AdStatUtil.logSuccess(adPlacement, adRequest.getUnitid(), configVer, mReqIdClient, reqStartTime, adObjectList, adRequest.getPlatform());
                }
                RequestHelper.recordRequest(adRequest, true);
                isLoadingAd = false;
                AdLog.i(TAG, "onLoadSuccess->adObjectList:" + adObjectList
                        + ";size:" + (adObjectList == null ? 0 : adObjectList.size())
                        + ";firstObject:" + (adObjectList == null || adObjectList.isEmpty() ? null : adObjectList.get(0).getOriginalAd()));
                // New ads are appended, so ads left from earlier loads stay ahead of them in the
                // queue.
                if (adObjectList != null) {
                    currentAdObjectList.addAll(adObjectList);
                }
                adRequestIndex = 0;
                if (iAdLoadListener != null) {
                    iAdLoadListener.onLoadSuccess();
                }
            }
        });
    }

    /**
     * Takes ads in FIFO order, removing and returning the head, or null when the queue is empty.
     */
    public synchronized IAdObject getAd() {
        if(currentAdObjectList.isEmpty()) {
            return null;
        }
        IAdObject currentAdObject = currentAdObjectList.get(0);
        currentAdObjectList.remove(0);
        AdLog.i(TAG, "getAd->currentAdObject:" + currentAdObject);
        return currentAdObject;
    }

    @Override
    public IAdObject getAdWithoutRemove() {
        if(currentAdObjectList.isEmpty()) {
            return null;
        }
        IAdObject currentAdObject = currentAdObjectList.get(0);
        AdLog.i(TAG, "getAd->currentAdObject:" + currentAdObject);
        return currentAdObject;
    }

    public String getConfigVer() {
        return configVer;
    }

    public synchronized boolean hasAd() {
        return !currentAdObjectList.isEmpty();
    }

    @Override
    public boolean isLoading() {
        return isLoadingAd;
    }

    /**
     * Passes null params, which turns the special platform lookup off.
     */
    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void setListener(IAdLoadedListener iAdLoadListener) {
        this.iAdLoadListener = iAdLoadListener;
    }

    @Override
    public boolean shouldLoad() {
        // Loading is suggested only once every queued ad has been taken.
        return currentAdObjectList.isEmpty();
    }

    /**
     * Starts a session unless one is running, in which case the call is dropped without notifying
     * the listener. The params replace any earlier ones, null included, and are set before
     * loadAdInternal because getAdRequest reads them.
     */
    public synchronized void loadAd(RequestParams params) {
        AdLog.i(TAG, "loadAd->placement id:" + adPlacement.getId());

        if(isLoadingAd) return;

        mReqIdClient = UUID.randomUUID().toString();

        requestParams = params;

        AdStatUtil.logStart(adPlacement, configVer, mReqIdClient);
        totalReqStartTime = System.currentTimeMillis();

        loadAdInternal();
    }
}
