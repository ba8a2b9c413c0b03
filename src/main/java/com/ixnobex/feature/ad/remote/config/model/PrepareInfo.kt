package com.ixnobex.feature.ad.remote.config.model

import com.ixnobex.feature.ad.mediator.publish.RequestParams

data class PrepareInfo(
    val placementId: String,
    val requestParams: RequestParams? = null,
    val skipLimit: Boolean = false
) {

    /**
     * Prints only the placement id; requestParams and skipLimit are left out.
     */
    override fun toString(): String {
        return placementId
    }
}
