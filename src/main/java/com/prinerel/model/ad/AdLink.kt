/*
 * Ad link from JSON with nullable fields; tracking URL lists use snake_case keys.
 */
package com.prinerel.model.ad

import com.google.gson.annotations.SerializedName

data class AdLink(
    val bundle: String?,
    @SerializedName("imp_tracking_url") val impTrackUrl: List<String>?,
    @SerializedName("click_tracking_url") val clickTrackUrl: List<String>?,
    val url: String?
)
