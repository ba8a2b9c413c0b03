package app.ad.popup

/**
 * The ad slots whose ads are kept loaded ahead once the ad config arrives: the pop-up slots of the
 * store pages (primary) and of the tools pages (secondary).
 */
object AdConfigKeys {
    val primaryAdIds = listOf("9Apps_detail_popup_ad", "9Apps_download_popup_ads")
    val secondaryAdIds = listOf("update_popup_ad", "tools_popup_ad", "tools_cleaner_popup_ad")
}
