package com.prinerel.model.video

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One attachment of a game post (its video): cover image, length in seconds, content type and
 * resource id for the stats, and the address the player streams.
 */
class PostItemAttach : Serializable {
    var cover = ""
    var duration = 0
    var ctype = ""
    @SerializedName(value = "resource_id")
    var resourceId = ""
    @SerializedName(value = "video_url")
    var videoUrl = ""
}
