package com.ixnobex.feature.ad.remote.config.model

import com.ixnobex.feature.ad.mediator.publish.RequestParams

data class PrepareInfo(
    val placementId: String,
    val requestParams: RequestParams? = null,
    val skipLimit: Boolean = false,
    // Milliseconds to wait after this placement's load before the next one of a group starts.
    val delay: Int = 0
) {

    /**
     * Prints only the placement id; requestParams, skipLimit and delay are left out.
     */
    override fun toString(): String {
        return placementId
    }
}
