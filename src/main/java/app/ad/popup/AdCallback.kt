package app.ad.popup

import com.mobile.indiapp.bean.AppDetails

/**
 * The ads of one load, as app items; an empty list when nothing was filled.
 */
interface AdCallback {
    fun onAdsLoaded(adId: String, ads: List<AppDetails>)
}
