/*
 * Comment entry parsed from JSON, with the commenter's user info taken from the userinfo key into
 * an Author; every field but isShowAll is nullable.
 */
package com.prinerel.model.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BraroRiaCommentBean(
    var body: String?,
    var cid: String?,
    var tm: String?,
    var uid: String?,
    @SerializedName(value = "userinfo")
    var author: Author?,
    var vid: String?,
    /**
     * 本地数据是否全部展示
     */
    @Expose
    var isShowAll: Boolean = false
) : Serializable
