package com.ixnobex.feature.ad.remote.config.model

import com.ixnobex.feature.ad.mediator.publish.IAdLoader

/**
 * The loader of one interstitial placement and its load state.
 */
class AdInterstitialBean {
    var adLoader: IAdLoader? = null
    var isLoading: Boolean = false
    var startLoadTime: Long = 0
}
