/*
 * Game post parsed from JSON, with item_id and item_gid set through the constructor and the rest
 * kept as mutable properties that default to empty.
 */
package com.prinerel.model.video

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GamePostItem(
        @SerializedName(value = "item_id")
        val itemId: String,
        @SerializedName(value = "item_gid")
        val itemGid: String
) : Serializable {

    /**
     * Body properties are left out of equals, hashCode and copy, so only itemId and itemGid decide
     * equality.
     */
    var postType = ""
    var title = ""
    var packageName = ""
    var attachments: List<PostItemAttach> = emptyList()
    var author: Author? = null
    var views = ""
    var tags = ""
    var likes = ""
    var comment = ""
    var repost = ""
    var publish = ""
    var dislikes = ""
    var score = ""
    var dowloads = ""
}
