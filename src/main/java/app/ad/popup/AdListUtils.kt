/*
 * Splices ad entries into a content list at positions taken from the remote config for an ad slot
 * and page. insertAds pairs ads with the configured positions in order and can drop or swap
 * entries that share a package. replaceAds overwrites positions without changing the list size.
 * Both return false, leaving the list untouched, when the slot config or the page's positions are
 * missing.
 */
@file:JvmName("AdListUtils")

package app.ad.popup

import app.util2.LogUtils
import com.prinerel.ad.remoteconfig.AdRemoteConfigManager
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.download.core.DownloadTaskInfo

// 广告列表工具类

/**
 * 插入广告，无偏移，默认过滤重复包
 */
fun <T> insertAds(adId: String, originList: MutableList<T>?, ads: List<T>?, page: Int): Boolean =
    insertAds(adId, originList, ads, page, 0)

/**
 * Positions apply to the list as it grows, so each insert shifts the later ones. With positions
 * [2, 5] on ten items, the first ad goes to 2 and the second to 5 of the eleven-item list.
 */
fun <T> insertAds(
    adId: String,
    originList: MutableList<T>?,
    ads: List<T>?,
    page: Int,
    offset: Int = 0,
    enable_filter: Boolean = true
): Boolean {
    if (originList == null || ads.isNullOrEmpty()) return false
    val config = AdRemoteConfigManager.getConfig(adId)
    if (config == null) {
        LogUtils.logVerbose("insert ad($adId) fail. because config not found.")
        return false
    }
    val items = config.getItems(page)
    if (items == null) {
        LogUtils.logVerbose("insert ad($adId) fail. because pos not found, page = $page.")
        return false
    }
    LogUtils.logVerbose("insert ad($adId) start")
    var i = 0
    loop@for (item in ads){
        // The position is consumed even when the ad is skipped below, and insertion stops once the
        // positions run out.
        val insert = items.getOrNull(i++) ?: break
        var index = insert + offset
        if (index >= originList.size) {
            LogUtils.logVerbose("insert ad($adId) warning, insert pos($index) illegal. originList.size = ${originList.size}")
            // An out-of-range index falls back to the offset, capped at the last slot. With size
            // 4, position 6 and offset 0 this gives 0; an empty list gives -1, which is skipped
            // below.
            index = offset.coerceAtMost(originList.size - 1)
        }
        if (enable_filter) {
            for ((pos, data) in originList.withIndex()) {
                when (data) {
                    is AppDetails -> {
                        if (data.packageName == (item as AppDetails).packageName) {
                            // If an entry with the same package is already an ad, this ad is
                            // skipped. Otherwise the organic entry is removed and the ad is
                            // inserted at the computed index; the break stops iteration over the
                            // modified list.
                            if (data.adData != null || data.packType == 2) { //有广告
                                continue@loop
                            } else {
                                //移除推荐的位置
                                LogUtils.logVerbose("insert update index $pos package ${data.packageName}")
                                originList.remove(data)
                                break
                            }
                        }
                    }
                    is DownloadTaskInfo -> {
                        if (data.packageName == (item as DownloadTaskInfo).packageName) {
                            if (data.isAd) {
                                continue@loop
                            }
                            // Download entries are swapped in place and never inserted, so the
                            // list size stays the same.
                            originList[pos] = item //数据替换为广告数据
                            continue@loop
                        }
                    }
                }
            }
        }

        if (index < 0) continue

        originList.add(index, item)
        LogUtils.logVerbose("insert($adId) index $index size ${originList.size}")
    }
    return true
}

/**
 * 替换列表数据
 */
fun <T> replaceAds(adId: String, originList: MutableList<T>, ads: List<T>, page: Int): Boolean {
    val config = AdRemoteConfigManager.getConfig(adId)
    if (config == null) {
        LogUtils.logVerbose("replace ad($adId) fail. because config not found.")
        return false
    }
    val items = config.getItems(page)
    if (items == null) {
        LogUtils.logVerbose("replace ad($adId) fail. because pos not found, page = $page.")
        return false
    }

    for ((i, pos) in items.withIndex()) {
        val ad = ads.getOrNull(i) ?: continue
        if (pos < originList.size) {
            originList[pos] = ad
        }
    }

    return true
}

fun applyBatchId(originList: List<AppDetails>, ads: List<AppDetails>) {
    val batchId = originList.getOrNull(0)?.batchId ?: ""
    ads.forEach { it.batchId = batchId }
}
