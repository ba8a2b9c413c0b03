/*
 * Converts ad-plugin records into AppDetails list entries, and those entries into DiscoverBanner
 * cards. Two file-level counters are shared state: packageIdSeq hands out ids starting from the
 * clock at load time, and bannerIdCounter cycles banner ids. convertNativeAd wraps toAppDetails
 * and attaches the native ad.
 */
@file:JvmName("AdAppConverter")

package app.ad.popup

import ad.nativead.adapter.NativeApiAd
import com.ixnobex.feature.ad.plugin.AdPluginObject
import com.ixnobex.feature.ad.plugin.model.AdImage
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.bean.AppSpecial
import com.mobile.indiapp.bean.DiscoverBanner
import java.util.concurrent.atomic.AtomicLong

// 广告数据转换工具类

private var packageIdSeq = AtomicLong(System.currentTimeMillis())

/**
 * Unlike packageIdSeq this is not atomic; toDiscoverBanner keeps it within 1..9.
 */
private var bannerIdCounter = 1

/**
 * originalAd must be an AdPluginObject or the cast throws; the batch id set here replaces the one
 * toAppDetails wrote.
 */
fun convertNativeAd(adData: NativeApiAd, type: String): AppDetails = toAppDetails(adData.originalAd as AdPluginObject, type).apply { val batchId = System.currentTimeMillis();this.batchId = "$batchId"; this.adData = adData }

fun toAppDetails(adPluginObject: AdPluginObject, type: String): AppDetails = AppDetails().apply {
    this.packageName = adPluginObject.app_bundle
    this.title = if (adPluginObject.title.isNullOrEmpty()) adPluginObject.app_name else adPluginObject.title
    this.type = type
    this.icon = adPluginObject.app_icon
    this.downloadAddress = adPluginObject.link
    this.rateScore = adPluginObject.rating.toFloat()
    this.downloadCount = adPluginObject.download_num ?: "0"
    this.size = adPluginObject.app_size
    this.companyName = adPluginObject.advertiser_name
    this.category = adPluginObject.app_category
    this.versionName = adPluginObject.app_ver
    this.description = adPluginObject.desc
    this.packageId = packageIdSeq.getAndIncrement()
    // Only the first image becomes show_url; with no images it stays unset, and the banner falls
    // back to the icon.
    if (adPluginObject.image?.isNotEmpty() == true) {
        val ad: AdImage = adPluginObject.image.get(0) as AdImage
        this.show_url = ad.url
    }
    this.batchId = "${System.currentTimeMillis()}"
    this.adPluginInfo = adPluginObject
}

fun toDiscoverBanner(appDetails: AppDetails): DiscoverBanner = DiscoverBanner().apply {
    // Ids run 1..9 and then wrap: id 9 is handed out, the counter reaches 10 and resets to 1.
    id = bannerIdCounter++
    if (bannerIdCounter > 9) {
        bannerIdCounter = 1
    }
    packageName = appDetails.packageName
    picture = if (appDetails.show_url.isNullOrEmpty()) appDetails.icon else appDetails.show_url //优先展示banner
    dataSource = appDetails.downloadAddress
    adInfo = appDetails.adPluginInfo
}

fun typeName(type: Int): String {
    return when (type) {
        AppSpecial.APP_TYPE -> "soft"
        AppSpecial.GAME_TYPE -> "game"
        else -> ""
    }
}
