/*
 * Keeps an in-memory cache of converted ads for each ad slot and refills it through NativeHelper.
 * loadAds requests ads, drains every returned ad into adCache, then calls requestMissingTypes,
 * which may start another loadAds. Loads therefore chain until the configured mix, soft and game
 * counts are cached or a load fails. fetchAds, takeCachedAd and takeAd remove ads from the cache.
 * ensureLoaded and takeAd refill an empty slot through loadIntoList, which appends into the same
 * list object the map holds. adCache is a plain map changed both by callers and by load callbacks.
 */
@file:JvmName("AdLoader")

package app.ad.popup

import android.text.TextUtils
import android.util.Log
import ad.nativead.adapter.NativeApiAd
import app.util2.LogUtils
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager
import com.ixnobex.feature.ad.mediator.publish.RequestParams
import com.ixnobex.feature.ad.mediator.publish.wapper.AdLoadListener
import com.ixnobex.feature.ad.mediator.publish.wapper.NativeHelper
import com.mobile.indiapp.bean.AppDetails

// 主页、详情页广告加载管理

//缓存不同位置广告
private val adCache = LinkedHashMap<String, MutableList<AppDetails>>()

/**
 * Returns the live map, so callers can change the cache directly.
 */
fun getCache() = adCache

/**
 * 加载该广告位广告
 */
fun loadAds(adId: String, type: String, category: String? = null, others:Map<String, String>? = null) {
    LogUtils.logVerbose("AdLoader", "load  adId $adId type $type")

    val builder = RequestParams.Builder().addRequestMap("app_type", type)
    //首页和详情页大卡片、轮播图支持视频素材获取
    if (isBannerAdPosition(adId)) {
        builder.setSupportVideo(true)
        builder.addRequestMap("video_support_native", "1")
    }
    builder.addRequestMap("key_ad_choices_switch", "0")
    if (!category.isNullOrEmpty()) {
        builder.addRequestMap("app_category", category)
    }

    if (!others.isNullOrEmpty()){
        for(key in others.keys){
            builder.addRequestMap(key, others[key])
        }
    }

    NativeHelper.loadAd(adId, builder.build(), false, object : AdLoadListener {
        override fun onLoadFinish(success: Boolean) {
            if (success) {
                // Keeps calling getAd until it returns null, caching each ad under this slot.
                var ad = NativeHelper.getAd(adId)
                while (ad != null) {
                    val appDetails = convertNativeAd(ad as NativeApiAd, type)
                    var cached = getCache()[adId]
                    if (cached == null) {
                        cached = arrayListOf()
                        getCache()[adId] = cached
                    }
                    cached.add(appDetails)
                    ad = NativeHelper.getAd(adId)
                }

                // The cache is rechecked only after a successful load, so a failed load ends the
                // chain.
                requestMissingTypes(adId, type, category, others)
            }
        }
    })
}

fun hasCachedAds(adId: String): Boolean {
    val list = adCache[adId]
    return list != null && list.isNotEmpty()
}

private fun isBannerAdPosition(adId: String) = adId == "home_page_bigcard_ads" || adId == "home_page_carousel_ads" || adId == "app_detail_page_bigcard_ads" || adId == "app_detail_page_carousel_ads"

fun ensureLoaded(adId: String) {
    val result = adCache[adId]
    // The empty list is stored before the request, so the callback fills the list the map already
    // holds.
    if (result == null) {
        val allList = ArrayList<AppDetails>()
        adCache[adId] = allList
        loadIntoList(adId, allList)
    } else if (result.isEmpty()) {
        loadIntoList(adId, result)
    } else {
        LogUtils.logVerbose("$adId is cached. don't need to request.")
    }
}

fun fetchAds(adId: String, type: String, needCount: Int, originList: MutableList<AppDetails>): List<AppDetails> = fetchAds(adId, type, "", needCount, originList)

fun fetchAds(adId: String, type: String, category: String?, needCount: Int, originList: MutableList<AppDetails>): List<AppDetails> = fetchAds(adId, type, category, null, needCount, originList)

/**
 * Walks the cache in order and removes every visited ad that matches the type, even when it is not
 * returned; ads of other types stay. Example with needCount 2, type soft and cache [A soft, B
 * game, A2 soft with A's package, C soft]: A is taken, B stays, A2 is dropped as a duplicate and C
 * is taken, leaving [B]. An ad whose package is already in originList replaces that entry in place
 * and is not counted.
 */
fun fetchAds(adId: String, type: String?, category: String?, others:  Map<String, String>?,needCount: Int, originList: MutableList<AppDetails>): List<AppDetails> {
    val result = ArrayList<AppDetails>()
    val temp = LinkedHashSet<String>()
    val cached = adCache[adId]
    if (cached != null) {
        var addCount = 0
        // limit counts returned ads only, measured against the cache size at the start.
        val limit = Math.min(needCount, cached.size)
        val it = cached.iterator()
        while (it.hasNext() && addCount < limit) {
            val ad = it.next()
            if (!(matchesType(type, ad)))  continue

            if (!replaceSamePackage(ad, originList) && !(temp.contains(ad.packageName))) {
                temp.add(ad.packageName)
                addCount++
                result.add(ad)
            }
            it.remove()
        }
    }
    Log.d("AdLoader", "found list ${result.size} adId $adId type $type needCount $needCount inCached size ${cached?.size}")

    // Every fetch, even a full one, checks whether the cache needs refilling.
    requestMissingTypes(adId, type, category, others)
    return result
}


fun takeCachedAd(adId: String): AppDetails? {
    val result = adCache[adId]
    // Takes the oldest ad without starting a refill.
    return if (result == null || result.isEmpty()) null else result.removeAt(0)
}

/**
 * A null or empty type matches any ad.
 */
private fun matchesType(type: String?, ad: AppDetails): Boolean = type.isNullOrEmpty() || TextUtils.equals(type, ad.type)

private fun replaceSamePackage(ad: AppDetails, originList: MutableList<AppDetails>): Boolean {
    //列表内已经有相同包的广告 更新为最新模型
    val size = originList.size
    for (i in 0 until size) {
        val appDetails = originList[i]
        if (appDetails.packageName == ad.packageName) {
            originList[i] = ad
            return true
        }
    }
    return false
}

fun requestMissingTypes(adId: String, type: String?, category: String?, others:Map<String, String>?) {
    val config = AdRemoteConfigManager.getConfig(adId)
    if (config == null) {
        LogUtils.logInfo("AdLoader", "ad config is null")
        return
    }

    // Checks the mix count against the whole cache, then the soft and game counts by type. Only
    // the first shortfall triggers a single loadAds, and later ones follow from that load's
    // callback.
    if (!hasEnoughCached(adId, "", config.getMixCount())) {
        loadAds(adId, "", category, others)
    } else if (!hasEnoughCached(adId, "soft", config.getAppCount())) {
        loadAds(adId, "soft", category, others)
    } else if (!hasEnoughCached(adId, "game", config.getGameCount())) {
        loadAds(adId, "game", category, others)
    }
}

private fun hasEnoughCached(adId: String, type: String?, shouldNeed: Int): Boolean {
    val cached = adCache[adId]
    LogUtils.logVerbose("AdLoader", "adId $adId cached should be size $shouldNeed in cached ${cached?.size}")
    if (cached == null) return false
    if (type.isNullOrEmpty()) {
        if (cached.size < shouldNeed) {
            return false
        }
    } else {
        val currentCount = cached.count { TextUtils.equals(type, it.type) }
        if (currentCount < shouldNeed) {
            return false
        }
    }

    return true
}

/**
 * Bypasses the cache; the callback also runs on failure, with an empty list.
 */
fun loadAdWithCallback(adId: String, params: RequestParams?, adCallback: AdCallback) {
    val datas = ArrayList<AppDetails>()

    NativeHelper.loadAd(adId, params, false, object : AdLoadListener {
        override fun onLoadFinish(success: Boolean) {
            if (success) {
                var ad = NativeHelper.getAd(adId)
                while (ad != null) {
                    val appDetails = convertNativeAd(ad as NativeApiAd, "")
                    datas.add(appDetails)
                    ad = NativeHelper.getAd(adId)
                }
            }
            adCallback.onAdsLoaded(adId, datas)
        }
    })
}

fun takeAd(adId: String): AppDetails? {
    val cachedAds = adCache[adId]
    // A missing or empty slot starts a load and returns null, so the caller gets an ad only on a
    // later call.
    if (cachedAds.isNullOrEmpty()) {
        if (cachedAds == null) {
            adCache[adId] = ArrayList()
        }

        val adList = adCache[adId]
        if (adList != null && adList.isEmpty()) {
            loadIntoList(adId, adList)
        }

        return null
    }
    val result = cachedAds.removeAt(0)

    // Taking the last ad refills the same list in the background.
    if (cachedAds.isEmpty()) {
        loadIntoList(adId, cachedAds)
    }
    return result
}

private fun loadIntoList(adId: String, appList: MutableList<AppDetails>) {
    // Uses fixed request parameters with no app type, and does not follow up with a
    // requestMissingTypes check.
    NativeHelper.loadAd(adId, RequestParams.Builder().setSupportVideo(true).addRequestMap("key_ad_choices_switch", "0").addRequestMap("video_support_native", "1").build(), false, object : AdLoadListener {
        override fun onLoadFinish(success: Boolean) {
            if (success) {
                var ad = NativeHelper.getAd(adId)
                while (ad != null) {
                    val appDetails = convertNativeAd(ad as NativeApiAd, "")
                    appList.add(appDetails)
                    ad = NativeHelper.getAd(adId)
                }
            }
        }
    })
}
