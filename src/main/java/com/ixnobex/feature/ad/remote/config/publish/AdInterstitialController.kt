/*
 * Keeps one interstitial ad loader per placement id, plus a separate loader for the configured
 * default placement, and decides when each may load and which cached ad to show. The prepare calls
 * check config limits, create loaders lazily through the ISPAdManager from the service locator,
 * attach a listener and start loading. The listener updates the loading flag and status, then
 * fires a one-shot finish callback. showAd uses the placement's own ad or, when its status allows,
 * the default ad or the first filled placement in the configured fill order. The prepare and show
 * paths throw unless called on the main thread.
 */
package com.ixnobex.feature.ad.remote.config.publish

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core.ContextHolder
import app.base.core.service.locator.ServiceLocator
import com.ixnobex.feature.ad.mediator.publish.AdLoaderListener
import com.ixnobex.feature.ad.mediator.publish.IAdLoader
import com.ixnobex.feature.ad.mediator.publish.ISPAdManager
import com.ixnobex.feature.ad.mediator.publish.RequestParams
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdInterstitial
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject
import com.ixnobex.feature.ad.remote.config.AdInterstitialConfig
import com.ixnobex.feature.ad.remote.config.analytics.AdStaticUtils
import com.ixnobex.feature.ad.remote.config.model.AdInterstitialBean
import com.ixnobex.feature.ad.remote.config.model.DefaultValue
import com.ixnobex.feature.ad.remote.config.model.PrepareInfo
import com.ixnobex.feature.ad.remote.config.utils.AdLog
import com.ixnobex.feature.ad.remote.config.utils.AdPreferencesUtils

/**
 * As an object, all placements share these maps and the default bean for the life of the process;
 * entries are removed only by notifyLoadFinish, removeFailStatus or a failed loader creation.
 */
object AdInterstitialController {

    /**
     * Status strings kept in adStatusMap; these four are the only values for which
     * shouldReplaceWithOther lets a placement borrow another ad. WAITING is set for every
     * placement of a group before the chain reaches it.
     */
    const val WAITING = "waiting_load"
    /**
     * Set when prepareWithParams starts a load or finds one already running.
     */
    const val LOADING = "prepare_loading"
    /**
     * Set only when the placement's own origin loader reports a failed load.
     */
    const val NO_FILL = "prepare_nofill"
    /**
     * Set when AdInterstitialConfig.isReplaceWithDefault holds for the placement; no load is
     * started then.
     */
    const val REPLACE = "replace_with_default"

    /**
     * Held outside adLoaderMap, so a placement prepared under the default id gets a second,
     * separate bean.
     */
    private val defaultAdBean: AdInterstitialBean by lazy {
        AdInterstitialBean()
    }


    /**
     * An entry means prepare or a group covered this id, which showAd requires before showing
     * anything.
     */
    private var adLoaderMap: MutableMap<String, AdInterstitialBean> = linkedMapOf()

    /**
     * A missing or empty value reads as "" through getFailStatus, which never triggers
     * replacement.
     */
    private var adStatusMap: MutableMap<String, String> = linkedMapOf()

    // 当调用prepare以及finish时，调用对应的回调
    private var finishCallbackMap: MutableMap<String, ((isLoaded: Boolean) -> Unit)> =
        linkedMapOf()

    /**
     * Keyed by the placement whose loader listener fires onAdClick; entries are overwritten, never
     * removed.
     */
    private var clickedCallbackMap: MutableMap<String, (() -> Unit)> = linkedMapOf()

    // Key under which the listener of the last shown ad looks up its click callback.
    private var lastShownKey: String = ""

    /**
     * Cached once found; a null lookup is retried on the next getLoader call.
     */
    private var ispAdManager: ISPAdManager? = null

    /**
     * Returns null when no ISPAdManager is registered or it cannot create a loader; callers treat
     * that as a creation failure.
     */
    private fun getLoader(context: Context?, id: String): IAdLoader? {
        if (ispAdManager == null) ispAdManager = ServiceLocator.get(ISPAdManager::class.java)
        return ispAdManager?.createAdLoader(context, id)
    }

    /**
     * Returns a tag and an ad to show instead: "default" with the default loader's ad first,
     * otherwise a fill-order placement id with its ad. Only statuses accepted by
     * shouldReplaceWithOther allow this.
     */
    private fun getDefaultAD(placementId: String): Pair<String, IAdObject>? {
        if (shouldReplaceWithOther(placementId)) {
            defaultAdBean.adLoader?.getAd()?.let {
                AdLog.d("getDefaultAD ---- $placementId replace with default AD")
                // Clearing the flag after taking the ad lets loadDefaultAdIfNeed start a fresh
                // default load.
                defaultAdBean.isLoading = false
                return "default" to it
            }
            getOtherAdByOrder()?.let {
                AdLog.d("getDefaultAD ---- $placementId replace with other ad, id = ${it.first}")
                return it
            }
        }
        return null
    }

    private fun getFailStatus(placementId: String): String {
        // Normalises null to "", so callers compare against plain strings.
        return if (adStatusMap[placementId].isNullOrEmpty()) "" else adStatusMap[placementId]!!
    }

    /**
     * Takes the ad of the first placement in the fill order whose loader yields one; placements
     * with no bean are skipped. E.g. order [a, b] where only b has an ad returns (b, ad).
     */
    private fun getOtherAdByOrder(): Pair<String, IAdObject>? {
        val list = AdInterstitialConfig.getDefaultFillOrder()
        if (!list.isEmpty()) {
            for (item in list) {
                adLoaderMap[item]?.adLoader?.getAd()?.let {
                    // Clears the flag so that placement can be prepared again instead of being
                    // refused as loading.
                    adLoaderMap[item]!!.isLoading = false
                    return item to it
                }
            }
        }
        return null
    }

    /**
     * Loads only when the loader says it should; otherwise a cache already exists and the waiting
     * finish callback is told false. With no loader nothing happens and no callback fires.
     */
    private fun loadAD(
        adBean: AdInterstitialBean,
        placementId: String,
        param: RequestParams? = null
    ) {
        AdStaticUtils.logLoad("start_load", placementId)
        AdLog.d("prepare ---- act start load $placementId")
        adBean.adLoader?.let {
            if (it.shouldLoad()) {
                adBean.startLoadTime = System.currentTimeMillis()
                it.loadAd(param)
            } else {
                // 说明现有缓存，直接回调
                notifyLoadFinish(placementId, false)
            }
        }
    }

    /**
     * Keeps the default cache filled; called at the start of every prepare and after show
     * attempts. It stops when no default placement is configured, the total show cap is reached,
     * the existing loader needs no load, or a load is running.
     */
    @JvmStatic
    fun loadDefaultAdIfNeed() {

        val placementId = AdInterstitialConfig.getDefaultPlacement()
        if (placementId.isEmpty()) {
            return
        }
        if (AdInterstitialConfig.isMoreThanMaxCount()) {
            AdLog.d("loadDefaultAd ---- show count more than total max config")
            return
        }
        // With no loader yet, shouldLoad() yields null, which is not false, so a first call passes
        // and creates the loader below.
        if ((defaultAdBean.adLoader?.shouldLoad() == false) || defaultAdBean.isLoading) {
            AdLog.d("loadDefaultAd ---- default ad do not need to load")
            return
        }
        if (defaultAdBean.adLoader == null) {
            val loader = getLoader(ContextHolder.getAppContext(), placementId)
            if (loader == null) {
                AdLog.d("loadDefaultAd ---- get default adLoader fail")
                return
            }
            // The listener is attached before the loader is stored, so the load started below
            // already reports to it.
            setListener(placementId, loader, defaultAdBean)
            defaultAdBean.adLoader = loader
        }
        // Set before loading so a repeated call during the request returns at the check above.
        defaultAdBean.isLoading = true
        loadAD(defaultAdBean, placementId)
    }

    /**
     * Each listener captures its placement id and bean, so results update that bean rather than
     * whatever adLoaderMap holds later.
     */
    private fun setListener(placementId: String, loader: IAdLoader, adBean: AdInterstitialBean) {
        loader.setListener(
            object : AdLoaderListener {
                override fun onLoadSuccess(loader: IAdLoader) {
                    AdLog.d("prepare suc ---- $placementId")
                    adBean.isLoading = false
                    AdStaticUtils.logLoad("suc", placementId)
                    setFailStatus(placementId, "")
                    // Loads not run as the origin loader update the bean and status but leave the
                    // finish callback waiting.
                    if (!loader.isOriginLoader()) {
                        AdLog.d("prepare suc ---- back load ad, only record, no callback")
                        // 后台加载的广告，不需要回调
                        return
                    }
                    notifyLoadFinish(placementId, true)
                }

                override fun onLoadFailed(loader: IAdLoader, code: String) {
                    AdLog.d("prepare fail ---- code = $code, $placementId")
                    adBean.isLoading = false
                    AdStaticUtils.logLoad("fail", placementId, code)
                    // The status is left unchanged here, so a failed background load does not mark
                    // the placement NO_FILL.
                    if (!loader.isOriginLoader()) {
                        AdLog.d("prepare fail ---- back load ad fail and no display")
                        // 后台加载的广告，不需要回调
                        return
                    }
                    setFailStatus(placementId, NO_FILL)
                    notifyLoadFinish(placementId, false)
                }

                override fun onAdClick() {
                    AdLog.d("onAdClick ---- $placementId click suc")
                    // A show is recorded only on the first click of a session; later clicks only
                    // log.
                    if (!AdStaticUtils.hasClickThisSession) {
                        AdInterstitialConfig.recodeAdShow(placementId)
                    }
                    AdStaticUtils.logClick("suc", placementId)
                    AdStaticUtils.hasClickThisSession = true
                    // Finds the callback stored by the click-aware showAd under lastShownKey,
                    // which equals this listener's placement id when its ad was shown.
                    clickedCallbackMap[placementId]?.invoke()
                }
            }
        )
    }

    /**
     * One-shot: the entry is removed before the callback runs, so the callback may register a new
     * one for the same placement without it being erased.
     */
    internal fun notifyLoadFinish(placementId: String, isLoaded: Boolean) {
        finishCallbackMap[placementId]?.let {
            finishCallbackMap.remove(placementId)
            it(isLoaded)
        }
    }

    /**
     * Checks in the same order as showAd: own loader, then, when checkDefault is set and the
     * status allows replacement, the default loader and the fill order.
     */
    @JvmStatic
    fun isLoadSucceed(placementId: String, checkDefault: Boolean = true): Boolean {
        adLoaderMap[placementId]?.let {
            if (it.adLoader?.hasAd() == true) return true
        }
        if (!checkDefault) return false
        if (shouldReplaceWithOther(placementId)) {
            defaultAdBean.adLoader?.let {
                if (it.hasAd()) {
                    return true
                }
            }

            AdInterstitialConfig.getDefaultFillOrder().forEach { placement ->
                val item = adLoaderMap[placement]


                if (item?.adLoader?.hasAd() == true) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * "", "prepare_fail" and "prepare_noexist" all return false, keeping the placement from
     * borrowing another ad.
     */
    private fun shouldReplaceWithOther(placementId: String): Boolean {
        val status = getFailStatus(placementId)
        val shouldReplace = when (status) {
            LOADING, NO_FILL, REPLACE, WAITING -> true
            else -> false
        }
        AdLog.d(
            "getDefaultAD ---- $placementId status = $status, ${if (shouldReplace) "should replace" else "don`t need to replace"} with other ad"
        )
        return shouldReplace
    }

    // 满足预加载条件
    @JvmStatic
    fun isSatisfyPrepare(placementId: String) =
        AdInterstitialConfig.isCanShow(placementId, null, true)

    // 设置默认值
    fun setDefaultValue(defaultValue: DefaultValue) {
        AdInterstitialConfig.setDefaultValue(defaultValue)
    }

    // 获取原生的广告对象
    @JvmStatic
    fun getOriginInterstitialAd(placementId: String): IAdObject? {
        // Unlike showAd, which takes ads with getAd, this reads with getAdWithoutRemove.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("it is not ui thread")
        }
        return adLoaderMap[placementId]?.adLoader?.getAdWithoutRemove()
    }

    // 预加载接口
    @JvmStatic
    @JvmOverloads
    fun prepare(placementId: String, isConnectedRequest: Boolean = false) {
        prepareWithParams(placementId, null, isConnectedRequest)
    }

    /**
     * Replaces any callback already waiting for this placement, including one set by a running
     * group chain.
     */
    fun setLoadFinishListener(placementId: String, callback: (isLoaded: Boolean) -> Unit) {
        finishCallbackMap[placementId] = callback
    }


    @JvmStatic
    @JvmOverloads
    fun showAd(placementId: String, isConnectedRequest: Boolean = false): Boolean {
        // Resolves to the overload without a click callback, with no activity, so the app context
        // is used.
        return showAd(placementId, null, isConnectedRequest)
    }

    @JvmStatic
    fun showAd(
        placementId: String,
        activity: Activity?,
        isConnectedRequest: Boolean = false,
        callback: () -> Unit
    ): Boolean {
        // The click callback is stored only when an ad was shown, replacing any earlier one for
        // the placement whose ad was shown.
        val isShow = showAd(placementId, activity, isConnectedRequest)
        // lastShownKey was just set by the inner showAd, so the callback lands on the placement
        // whose listener will report the click.
        if (isShow) {
            clickedCallbackMap[lastShownKey] = callback
        }
        return isShow
    }

    /**
     * 默认返回false
     * 如果缓存有广告，则返回true
     * 如果缓存没有广告，则返回false
     */
    @JvmStatic
    fun showAd(placementId: String, focusedActivity: Activity?, isConnectedRequest: Boolean = false): Boolean {
        val context = focusedActivity ?: ContextHolder.getAppContext()
        AdLog.d("showAd call ---- $placementId")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("it is not ui thread")
        }
        if (AdInterstitialConfig.isSkipAdAction()) {
            AdLog.d("showAd fail ---- user click count more than config, skip show")
            AdStaticUtils.logShow("skip", placementId)
            return false
        }
        AdStaticUtils.logShow("start", placementId)
        // Connected requests skip the frequency update, the show condition and, below, the show
        // record.
        if (!isConnectedRequest) {
            AdInterstitialConfig.updateSubFre(placementId)
            if (!AdInterstitialConfig.isCanShow(
                    placementId,
                    "ad_interstitial_show"
                )
            ) {
                AdLog.d("showAd fail ---- $placementId not reach condition")
                return false
            }
        }
        // No bean means the placement was never prepared, so even a cached default ad is not used.
        val adBean = adLoaderMap[placementId]
        if (adBean == null) {
            val failStatus = getFailStatus(placementId)
            AdStaticUtils.logShow("fail", placementId, failStatus)
            AdLog.d("showAd fail ---- $placementId no call prepare")
            return false
        }
        var ad = adBean.adLoader?.getAd()
        var type = "origin"
        if (ad == null) {
            AdLog.d("showAd ---- $placementId no cache and check default ad")
            getDefaultAD(placementId)?.let {
                type = it.first
                ad = it.second
            }
        }
        // Nothing to show: the default cache is refilled for the next attempt.
        if (ad == null) {
            AdStaticUtils.logShow("fail", placementId, getFailStatus(placementId))
            AdLog.d("showAd fail ---- $placementId no cache and no default ad")
            loadDefaultAdIfNeed()
            return false
        }
        ad?.run {
            if (this is IAdInterstitial) {
                AdLog.d("showAd ---- $placementId act show, show with: $type")
                // Inside run this calls the ad's own showAd(Context); no controller overload takes
                // a Context as its only argument.
                showAd(context)
                // Maps the type to the placement whose listener reports clicks. E.g. showing b's
                // fill-order ad for placement a stores the click callback under b.
                lastShownKey = when (type) {
                    "origin" -> placementId
                    "default" -> AdInterstitialConfig.getDefaultPlacement()
                    else -> type
                }
                // Tags the show log with "replace" when the placement had status REPLACE.
                val status = if (getFailStatus(placementId) == AdInterstitialController.REPLACE) "replace" else ""
                AdStaticUtils.logShow("suc", placementId, type, status)
                if (!isConnectedRequest) {
                    AdInterstitialConfig.recodeAdShow(placementId)
                }
                if (type == "origin") {
                    // 当adObj展示成功后，requestLoader也就没有缓存了
                    adBean.isLoading = false
                }
                loadDefaultAdIfNeed()
                return true
            }
        }
        // An ad that is not an IAdInterstitial is not shown and the call reports false.
        return false
    }

    /**
     * Shows the default ad with the app context, skipping showAd's config checks, logging and show
     * record, then refills the default cache.
     */
    @JvmStatic
    fun showDefaultAd() {
        AdLog.d("showDefaultAd call")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("it is not ui thread")
        }
        defaultAdBean.adLoader?.getAd()?.let {
            if (it is IAdInterstitial) {
                AdLog.d("showDefaultAd ---- defaultAD act show")
                it.showAd(ContextHolder.getAppContext())
                defaultAdBean.isLoading = false
            }
        }
        loadDefaultAdIfNeed()
    }

    /**
     * getInstallTime reads back the same preference key.
     */
    fun setInstallTime(time: Long) {
        AdPreferencesUtils.putLong("CONFIG_FIRST_TIME", time)
    }

    fun getInstallTime(): Long {
        return AdPreferencesUtils.getLong("CONFIG_FIRST_TIME")
    }

    fun setDebug(isDebug: Boolean) {
        AdLog.DEBUG = isDebug
    }

    fun prepareGroup(placementIds: List<String>) {
        val prepareList = placementIds.map { PrepareInfo(it) }
        prepareGroupWithParams(prepareList)
    }

    /**
     * Every placement gets WAITING and a bean up front, so while the chain is on earlier items,
     * showAd for a later one may borrow the default or fill-order ad instead of failing.
     */
    fun prepareGroupWithParams(prepareInfoList: List<PrepareInfo>) {
        prepareInfoList.forEach {
            setFailStatus(it.placementId, WAITING)
            if (adLoaderMap[it.placementId] == null) adLoaderMap[it.placementId] = AdInterstitialBean()
        }
        prepareRecursion(prepareInfoList, 0)
    }

    /**
     * Registers a finish callback for the item at index, then prepares it; the callback starts
     * index + 1 after the item's delay in ms, or at once, whatever isLoaded says. E.g. with three
     * items, index 2's callback sees 2 >= 3 false and the chain ends.
     */
    internal fun prepareRecursion(list: List<PrepareInfo>, index: Int) {
        AdLog.d("prepareRecursion ---- $list, $index")
        list.getOrNull(index)?.apply {
            finishCallbackMap[placementId] = { isLoaded ->
                if (list.size - 1 >= index + 1) {
                    if (delay > 0) Handler(Looper.getMainLooper()).postDelayed(
                        {
                            prepareRecursion(list, index + 1)
                        }, delay.toLong()
                    ) else prepareRecursion(list, index + 1)
                }
            }
            // Every early return in prepareWithParams calls notifyLoadFinish, so refusals also
            // advance the chain; skipLimit is passed as isConnectedRequest.
            prepareWithParams(placementId, requestParams, skipLimit)
        }
    }

    /**
     * Setting "" clears replacement eligibility, as a successful load does.
     */
    fun setFailStatus(placementId: String, failStatus: String) {
        adStatusMap[placementId] = failStatus
    }

    /**
     * Every early return tells the waiting finish callback false; a started load leaves it for the
     * listener.
     */
    @JvmStatic
    @JvmOverloads
    fun prepareWithParams(placementId: String, param: RequestParams?, isConnectedRequest: Boolean = false) {
        AdLog.d("prepare ---- $placementId")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("it is not ui thread")
        }
        // Checked before any state change, so a skipped prepare leaves bean and status untouched.
        if (AdInterstitialConfig.isSkipAdAction()) {
            AdLog.d("prepare fail ---- user click count more than config, skip prepare")
            AdStaticUtils.logLoad("skip", placementId)
            notifyLoadFinish(placementId, false)
            return
        }
        // The default cache is topped up on every attempt, even ones refused below.
        loadDefaultAdIfNeed()
        AdStaticUtils.logLoad("start", placementId)
        var adBean = adLoaderMap[placementId]
        if (adBean != null) {
            // The waiting callback is consumed here, so the running load's result reaches no
            // callback unless a new one is set.
            if (adBean.isLoading) {
                AdStaticUtils.logLoad("loading", placementId)
                setFailStatus(placementId, LOADING)
                AdLog.d("prepare fail ---- $placementId ad is loading")
                notifyLoadFinish(placementId, false)
                return
            }
            // 当loader存在，但其loader的缓存不满足加载条件，此时我们不需要在重复加载
            if (adBean.adLoader?.shouldLoad() == false) {
                AdStaticUtils.logLoad("cache", placementId)
                AdLog.d("prepare fail ---- $placementId ad had cache")
                notifyLoadFinish(placementId, false)
                return
            }
        }
        // Reached for first-time placements; beans made by a group already exist with no loader.
        if (adBean == null) {
            adBean = AdInterstitialBean()
            adLoaderMap[placementId] = adBean
        }
        // The config's prepare condition applies only to non-connected requests.
        if (!isConnectedRequest && !AdInterstitialConfig.canPrepare(
                placementId,
                "ad_interstitial_prepare"
            )
        ) {
            setFailStatus(placementId, "prepare_fail")
            AdLog.d("prepare fail ---- $placementId ad not reach condition")
            notifyLoadFinish(placementId, false)
            return
        }
        // 当广告需要被优先移除时，不给与加载
        if (AdInterstitialConfig.isReplaceWithDefault(placementId)) {
            AdStaticUtils.logLoad("replace", placementId)
            // This status lets showAd use the default or fill-order ad for the placement.
            setFailStatus(placementId, REPLACE)
            AdLog.d("prepare fail ---- $placementId ad replace with default")
            notifyLoadFinish(placementId, false)
            return
        }
        if (adBean.adLoader == null) {
            val loader = getLoader(ContextHolder.getAppContext(), placementId)
            if (loader == null) {
                setFailStatus(placementId, "prepare_noexist")
                AdStaticUtils.logLoad("fail", placementId, "create_fail")
                // The bean is dropped so showAd treats the placement as never prepared; a later
                // prepare retries creation.
                adLoaderMap.remove(placementId)
                notifyLoadFinish(placementId, false)
                return
            }
            setListener(placementId, loader, adBean)
            adBean.adLoader = loader
        }
        // The flag and LOADING status are set before the request, so an overlapping prepare is
        // refused and showAd may borrow other ads meanwhile.
        adBean.isLoading = true
        setFailStatus(placementId, LOADING)
        loadAD(adBean, placementId, param)
    }

    /**
     * Without a status the placement no longer borrows the default or fill-order ads.
     */
    fun removeFailStatus(placementId: String) {
        adStatusMap.remove(placementId)
    }
}
