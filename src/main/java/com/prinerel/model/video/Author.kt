/*
 * Author data for video posts, filled by Gson from JSON and passed between Android components as a
 * Parcelable or Serializable; writeToParcel and the nested Creator must keep the same field order.
 */
package com.prinerel.model.video

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads the avatar from either an avatar_url or an avatar key.
 */
data class Author constructor(val uid: String,
                              @SerializedName(value = "nickname")
                              val nickName: String = "",
                              @SerializedName(value = "avatar_url", alternate = ["avatar"])
                              val avatar: String = "") : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR = Creator()
        const val TYPE_OFFICIAL = "ogc"
    }

    /**
     * Declared in the body, so gcType is left out of equals, hashCode, toString and copy, and a
     * copied Author gets an empty gcType.
     */
    @SerializedName(value = "gc_type")
    var gcType = ""

    /**
     * True only when gcType equals TYPE_OFFICIAL exactly.
     */
    val isOfficial
        get() = gcType == TYPE_OFFICIAL

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel: uid, nickName, avatar, gcType.
     */
    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeString(uid)
        dest.writeString(nickName)
        dest.writeString(avatar)
        dest.writeString(gcType)
    }

    class Creator : android.os.Parcelable.Creator<Author> {
        override fun createFromParcel(source: Parcel): Author {
            // The three reads expect non-null strings, matching the non-null constructor fields;
            // gcType has no constructor parameter, so it is set afterwards, and a null read
            // becomes an empty string.
            return Author(source.readString()!!, source.readString()!!, source.readString()!!).apply {
                gcType = source.readString() ?: ""
            }
        }

        override fun newArray(size: Int): Array<Author?> {
            return arrayOfNulls(size)
        }
    }
}
