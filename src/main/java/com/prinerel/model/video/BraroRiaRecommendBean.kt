/*
 * Recommendation wrapper whose post JSON object is parsed into a GamePostItem.
 */
package com.prinerel.model.video

import com.google.gson.annotations.SerializedName

data class BraroRiaRecommendBean(
        @SerializedName("post")
        var gamePostItem: GamePostItem?
)
