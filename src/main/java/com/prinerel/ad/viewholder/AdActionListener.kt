/*
 * Opens the app detail screen when a native ad view reports it was closed. It uses the holder's ad
 * view context and the statF given at construction.
 */
package com.prinerel.ad.viewholder

import ad.nativead.adapter.NativeApiAd
import com.ixnobex.feature.ad.mediator.publish.NativeAdView
import com.ixnobex.feature.ad.plugin.AdPluginObject
import com.mobile.indiapp.activity.AppDetailActivity
import com.mobile.indiapp.bean.AppDetails

class AdActionListener(
    private val adData: NativeApiAd,
    private val holder: BaseAdViewHolder,
    private val details: AppDetails,
    private val statF: String
) : NativeAdView.OnAdActionListener {

    override fun onClose(isClicked: Boolean) {
        val original = adData.originalAd
        // Only plugin ads flagged as APK actions lead to the detail screen. isClicked is not
        // consulted.
        if (original is AdPluginObject && original.isApkAction) {
            AppDetailActivity.startDetail(holder.mAdView?.context, details, true, statF)
        }
    }
}
