/*
 * Holds a header bar image url (JSON key img_url) and the uri it leads to.
 */
package com.prinerel.model.home

import com.google.gson.annotations.SerializedName

data class HeaderBarJumpInfo(
    @SerializedName("img_url")
    var imgUrl: String? = "",
    var uri: String? = ""
)
