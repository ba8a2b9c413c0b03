/*
 * Comment counts read from the count JSON object as string-to-string pairs.
 */
package com.prinerel.model.video

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CommentCount(
        @SerializedName("count")
        val data: HashMap<String, String>?
) : Serializable
