/*
 * Redirect target, with its URL read from the JSON field download_url.
 */
package com.prinerel.model

import com.google.gson.annotations.SerializedName

data class RedirectInfo(
    @SerializedName("download_url") var url: String)
