/*
 * Loads one ad placement by asking several ad networks at once, keeping each filled ad under the
 * index of its request so that lower indexes win. loadAd checks the state, then on the main
 * dispatcher starts up to parallelCount tasks. Each task suspends until its adapter answers and,
 * on a failure, claims the next unclaimed index from a shared counter. The first fill stops
 * further claims. The listener is told once per load, either at once when no higher-priority
 * request is pending or after the placement's wait time. getAd hands out cached ads in index
 * order.
 */
package com.ixnobex.feature.ad.mediator.impl

import android.util.SparseArray
import android.util.SparseBooleanArray

import app.core.ContextHolder

import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.entity.AdRequest
import com.ixnobex.feature.ad.mediator.publish.IAdLoader
import com.ixnobex.feature.ad.mediator.publish.RequestParams
import com.ixnobex.feature.ad.mediator.publish.adapter.AdRequestInfo
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapter
import com.ixnobex.feature.ad.mediator.publish.adapter.IAdAdapterFactory
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject
import com.ixnobex.feature.ad.remote.config.utils.AdLog
import com.ixnobex.feature.ad.mediator.util.AdStatUtil
import com.ixnobex.feature.ad.mediator.util.RequestHelper

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.resume

/**
 * Holds per-load state (request id, start time, notify flag) that loadAd resets, so one instance
 * serves one load at a time; shouldLoadAd refuses a new load while one runs.
 */
class AdLoaderParallel(
    private val adPlacement: AdPlacement,
    private val adAdapterFactory: IAdAdapterFactory,
    private val configVer: String
) : IAdLoader {

    private val tag = "AdLoaderParallel"

    // 排好序的广告对象
    private val adObjectMap = SparseArray<IAdObject>()
    /**
     * Indexes of requests whose adapter has not answered yet; a load counts as running while any
     * remain, and keyAt(0) is the highest-priority one still pending.
     */
    private val adRequestMap = SparseBooleanArray()
    /**
     * Next request index that no task has claimed; loadAdTasks sets it to the number of starting
     * tasks, and failing tasks take values with getAndIncrement, so no index is requested twice in
     * one load.
     */
    private var adRequestIndex = AtomicInteger(0)
    /**
     * True from the start of a load until the first fill or the all-failed report; while it is
     * false, failing tasks stop claiming further indexes.
     */
    private val isLoading = AtomicBoolean(false)
    /**
     * Lets notifyLoadFinish report only once per load; loadAd clears it only after shouldLoadAd
     * passes.
     */
    private var hadNotify = false
    /**
     * Pending delayed success report, started by a lower-priority fill and cancelled if a higher
     * one fills first.
     */
    private var delayNotifyJob: Job? = null

    private var iAdLoadListener: IAdLoader.IAdLoadedListener? = null

    private var reqIdClient = ""
    private var reqStartTime = 0L
    private var requestParams: RequestParams? = null


    override fun setListener(iAdLoadListener: IAdLoader.IAdLoadedListener) {
        this.iAdLoadListener = iAdLoadListener
    }

    /**
     * Gate for loadAd. A missing format is reported as error 5. A cached ad at index 0 is reported
     * as a success straight to the listener, without stats, since nothing can outrank it. A
     * running load or a pending request makes the call a no-op.
     */
    private fun shouldLoadAd(): Boolean {
        if (adPlacement.format.isNullOrEmpty()) {
            AdLog.i(tag, "cancel load, format is null")
            notifyLoadFinish(5, "format is null")
            return false
        }

        if (adObjectMap.get(0) != null) {
            AdLog.i(tag, "cancel load, had high priority ad")
            iAdLoadListener?.onLoadSuccess()
            return false
        }

        if (isLoading.get() || adRequestMap.size() > 0) {
            AdLog.i(tag, "cancel load, is loading")
            return false
        }

        return true
    }


    /**
     * True unless the top-priority ad (index 0) is cached; a cached lower-priority ad does not
     * count.
     */
    override fun shouldLoad(): Boolean {
        return adObjectMap.get(0) == null
    }

    /**
     * Takes the ad with the lowest index and removes it; with ads at indexes 1 and 3, the index-1
     * ad is returned and index 3 is next.
     */
    override fun getAd(): IAdObject? {
        return if (adObjectMap.size() > 0) {
            val adObject = adObjectMap.valueAt(0)
            AdLog.i(
                tag,
                "getAd -> id: " + adPlacement.id + ", type: " + adObject.adPlatform
                    + "_" + adObject.format + ", index: " + adObjectMap.keyAt(0)
            )
            adObjectMap.removeAt(0)
            adObject
        } else {
            null
        }
    }

    /**
     * Same pick as getAd, but the ad stays cached, so repeated calls return the same one.
     */
    override fun getAdWithoutRemove(): IAdObject? {
        return if (adObjectMap.size() > 0) {
            val adObject = adObjectMap.valueAt(0)
            AdLog.i(
                tag,
                "getAd -> id: " + adPlacement.id + ", type: " + adObject.adPlatform
                    + "_" + adObject.format + ", index: " + adObjectMap.keyAt(0)
            )
            adObject
        } else {
            null
        }
    }

    override fun hasAd(): Boolean {
        return adObjectMap.size() > 0
    }

    override fun isLoading(): Boolean {
        return isLoading.get()
    }

    override fun loadAd() {
        return loadAd(null)
    }

    override fun loadAd(requestParams: RequestParams?) {
        this.requestParams = requestParams
        if (shouldLoadAd()) {
            // Set before the launch so that a second loadAd call made before the tasks start is
            // refused by shouldLoadAd.
            isLoading.set(true)
            // A fresh id ties this load's stats together, per-request ones included.
            reqIdClient = UUID.randomUUID().toString()
            reqStartTime = System.currentTimeMillis()
            hadNotify = false
            AdStatUtil.logStart(adPlacement, configVer, reqIdClient)
            GlobalScope.launch(Dispatchers.Main) {
                loadAdTasks(this@AdLoaderParallel)
            }
        }
    }


    /**
     * Suspends one task until the request at index answers. A cached ad at that index counts as a
     * fill without a new request. An index past the list, or one with an empty unit id, fails at
     * once with code 6. The index is marked pending before the request starts, and the callback
     * clears it.
     */
    suspend fun requestAd(
        index: Int,
        taskName: String
    ) = suspendCancellableCoroutine<Boolean> {
        AdLog.i(tag, "requestAd($taskName) -> index: $index")
        val cacheAd = adObjectMap.get(index)
        if (cacheAd != null) {
            AdLog.i(tag, "requestAd -> had cache")
            it.resume(true)
        } else {
            val adRequest = adPlacement.adRequests.getOrNull(index)
            if (adRequest != null && !adRequest.unitid.isNullOrEmpty()) {
                adRequestMap.put(index, true)
                requestAd(
                    index,
                    adRequest,
                    suspendRequestCallback(it, this, taskName, index)
                )
            } else {
                AdLog.i(tag, "requestAd -> request error")
                AdStatUtil.logFail(adPlacement, "", 6, configVer,
                    reqIdClient, reqStartTime)
                it.resume(false)
            }
        }
    }

    /**
     * Runs one task. On a fill it ends the load and decides how to report it. On a failure it
     * moves to the next unclaimed index, recursing until one fills or the list runs out.
     */
    suspend fun loadTask(index: Int, taskName: String) {
        val isSuccess = requestAd(index, taskName)
        AdLog.i(tag, "requestAdFinish($taskName) -> index: $index, isSuccess: $isSuccess")
        if (isSuccess) {
            // Cleared on the first fill so that other tasks failing afterwards stop claiming new
            // indexes.
            isLoading.set(false)
            val unitid = adPlacement.adRequests.getOrNull(index)?.unitid ?: ""
            // Example: requests 0 and 1 run, and 1 fills while 0 is pending, so the report waits;
            // if 0 then fills, nothing is pending, so it reports at once and cancels the wait.
            if (shouldNotifyNow(index)) {
                delayNotifyJob?.apply {
                    cancel()
                    delayNotifyJob = null
                }

                notifyLoadFinish(unitId = unitid)
            } else {
                if (delayNotifyJob == null) {
                    delayNotifyJob = GlobalScope.launch(Dispatchers.Main) {
                        loadTaskDelayNotify(this@AdLoaderParallel, unitid)
                    }
                }
            }
        } else {
            // Skipped after a fill or an all-failed report, so a late failure neither starts new
            // requests nor reports again.
            if (isLoading.get()) {
                val nextIndex = adRequestIndex.getAndIncrement()
                if (nextIndex < adPlacement.adRequests.size) {
                    loadTask(nextIndex, taskName)
                } else {
                    // 如果全部填充失败
                    if (adRequestMap.size() == 0) {
                        // Only the last task to finish reports; a task that fails while others are
                        // still pending leaves the report to them.
                        isLoading.set(false)
                        notifyLoadFinish(3, "no ad filled")
                    }
                }
            }
        }
    }

    /**
     * The callback has already removed the finished index from the pending set, so this compares
     * it only with requests still waiting; keyAt(0) is the smallest pending index.
     */
    private fun shouldNotifyNow(index: Int): Boolean {
        return adRequestMap.size() == 0 || index < adRequestMap.keyAt(0)
    }

    /**
     * Code 0 means success; other codes are errors (3 no fill, 5 no format). Later calls in the
     * same load are dropped.
     */
    private fun notifyLoadFinish(
        code: Int = 0,
        msg: String? = null,
        unitId: String = ""
    ) {
        if (hadNotify) {
            return
        }
        hadNotify = true

        if (code == 0) {
            AdLog.i(tag, "loadFinish -> onLoadSuccess")
            iAdLoadListener?.onLoadSuccess()
            AdStatUtil.logSuccess(adPlacement, unitId, configVer, reqIdClient, reqStartTime, null)
        } else {
            AdLog.i(tag, "loadFinish -> onLoadError, code: $code, msg: $msg")
            iAdLoadListener?.onLoadError(code, msg)
            AdStatUtil.logFail(adPlacement, unitId, code, configVer, reqIdClient, reqStartTime)
        }
    }

    /**
     * 单个广告的请求入口
     *
     * @param index 用于存储的索引
     */
    private fun requestAd(
        index: Int,
        adRequest: AdRequest,
        callback: (IAdObject?) -> Unit
    ) {
        // Each request gets its own adapter from the factory, chosen by its platform and the
        // placement's format.
        val adAdapter =
            adAdapterFactory.createAdAdapter(adRequest.platform, adPlacement.format)

        // With no adapter, the request is logged as code 7 and answered with null right away,
        // which resumes the waiting task as a failure.
        if (adAdapter == null) {
            AdStatUtil.logFail(
                adPlacement,
                adRequest.unitid,
                7,
                configVer,
                reqIdClient,
                System.currentTimeMillis(),
                adRequest.platform
            )
            callback.invoke(null)
            return
        }

        // Requests that RequestHelper marks to skip are logged as code 9 and fail the same way,
        // without being sent.
        if (RequestHelper.isSkipRequestAd(adRequest)) {
            AdLog.i(tag, "skip by too many no fill")

            AdStatUtil.logFail(
                adPlacement,
                adRequest.unitid,
                9,
                configVer,
                reqIdClient,
                System.currentTimeMillis(),
                adRequest.platform
            )
            callback.invoke(null)
            return
        }

        val adRequestInfo = AdRequestInfo.Builder()
            .setCount(adRequest.count)
            .setUnitid(adRequest.unitid)
            .setExtra(adRequest.ext)
            .setConfigVer(configVer)
            .setRequestParams(requestParams)
            .setReqId(reqIdClient)
            .setPlaceId(adPlacement.id)
            .build()
        // Shadows the load's start time so that per-request stats measure only this request.
        val reqStartTime = System.currentTimeMillis()
        AdStatUtil.logStart(
            adPlacement,
            configVer,
            reqIdClient,
            adRequest.unitid,
            adRequest.platform
        )
        AdLog.i(
            tag, "actRequestAd -> index: " + index + ", id: " + adPlacement.id + ", type: "
                    + adRequest.platform + "_" + adPlacement.format + ", adId: " + adRequest.unitid
        )
        adAdapter.requestAd(
            ContextHolder.appContext,
            adRequestInfo,
            object :
                IAdAdapter.IAdAdapterListener {
                override fun onLoadSuccess(adObject: MutableList<IAdObject>?) {
                    AdLog.i(
                        tag,
                        "onLoadSuccess -> index: " + index + ", id: " + adPlacement.id + ", type: "
                                + adRequest.platform + "_" + adPlacement.format + ", adId: " + adRequest.unitid
                    )
                    AdStatUtil.logSuccess(
                        adPlacement,
                        adRequest.unitid,
                        configVer,
                        reqIdClient,
                        reqStartTime,
                        adObject,
                        adRequest.platform
                    )
                    // Both fills and failures, with their codes, are recorded with RequestHelper.
                    RequestHelper.recordRequest(adRequest, true)
                    // Only the first returned ad is kept for this index.
                    callback.invoke(adObject?.first())
                }

                override fun onLoadError(code: Int, msg: String?) {
                    AdLog.i(
                        tag, "onLoadError -> index: " + index + ", id: " + adPlacement.id + ", type: "
                                + adRequest.platform + "_" + adPlacement.format + ", adId: "
                                + adRequest.unitid
                    )

                    AdStatUtil.logFail(
                        adPlacement,
                        adRequest.unitid,
                        code,
                        configVer,
                        reqIdClient,
                        reqStartTime,
                        adRequest.platform
                    )
                    RequestHelper.recordRequest(adRequest, false, code)

                    callback.invoke(null)
                }

                // Impressions are only logged; clicks and closes are also passed on to the
                // listener.
                override fun onImpressed(adObject: IAdObject?) {
                    adObject?.apply {
                        AdStatUtil.logImp(
                            this,
                            adPlacement.id,
                            adRequest.unitid,
                            configVer
                        )
                    }
                }

                override fun onClicked(adObject: IAdObject?) {
                    adObject?.apply {
                        AdStatUtil.logClick(
                            this,
                            adPlacement.id,
                            adRequest.unitid,
                            configVer
                        )
                        iAdLoadListener?.onClicked(this)
                    }
                }

                override fun onAdClosed(adObject: IAdObject?, isRewarded: Boolean) {
                    adObject?.apply {
                        AdStatUtil.logClose(
                            this,
                            adPlacement.id,
                            adRequest.unitid,
                            configVer
                        )
                        iAdLoadListener?.onAdClosed(this, isRewarded)
                    }
                }
            })
    }

    /**
     * Starts one task for each of the first parallelCount requests. A task whose request fails goes
     * on with the next request no task has taken yet (see loadTask).
     */
    private suspend fun loadAdTasks(loader: AdLoaderParallel) = coroutineScope {
        // Example: parallelCount 0 with 3 requests gives 1 task, and parallelCount 5 with 2
        // requests gives 2. The counter is set to count, so the first failing task claims the
        // index right after the started ones.
        val list = loader.adPlacement.adRequests ?: emptyList()
        val count = minOf(maxOf(loader.adPlacement.parallelCount, 1), list.size)
        loader.adRequestIndex.set(count)
        // An empty request list ends the load as no fill.
        if (count == 0) {
            loader.isLoading.set(false)
            loader.notifyLoadFinish(3, "no ad filled")
            return@coroutineScope
        }
        for (i in 0 until count) {
            // Each task runs in this scope on the main dispatcher, so loadAdTasks returns only
            // after all tasks finish.
            launch { loader.loadAdRepeatTask(i, this, list) }
        }
    }

    /**
     * The answer of one request: its ad is kept under its index, the index is no longer pending,
     * and the waiting task goes on (true when an ad was filled).
     */
    private fun suspendRequestCallback(
        cont: CancellableContinuation<Boolean>,
        loader: AdLoaderParallel,
        taskName: String,
        index: Int
    ): (IAdObject?) -> Unit = { adObject ->
        loader.adRequestMap.delete(index)
        if (adObject != null) {
            loader.adObjectMap.put(index, adObject)
        }
        AdLog.i(tag, "requestCallback($taskName) -> index: $index, filled: ${adObject != null}")
        if (cont.isActive) {
            // Resumed only after the pending mark is cleared and the ad stored, so the task's
            // shouldNotifyNow sees this index as done; isActive skips a continuation that was
            // already cancelled or resumed.
            cont.resume(adObject != null)
        }
    }

    /**
     * A filled lower-priority request waits the placement's wait time for the higher ones before
     * the load is reported.
     */
    private suspend fun loadTaskDelayNotify(loader: AdLoaderParallel, unitId: String) {
        // waitTime is in milliseconds; if a higher-priority fill cancels the job here, the report
        // below never runs.
        delay(loader.adPlacement.waitTime)
        // Cleared so that loadTask sees no wait pending for the rest of this load.
        loader.delayNotifyJob = null
        loader.notifyLoadFinish(unitId = unitId)
    }
}
