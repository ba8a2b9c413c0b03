/*
 * Room entity for the my_games table that Gson also fills from JSON. Equality and hashing use only
 * id, so two instances with the same id count as the same game. The jump url is read on demand
 * from the jump_info JSON text and kept in its backing field, and appDetail wraps this game in
 * AppDetails on first access.
 */
package com.prinerel.model.h5game

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.indiapp.bean.AppDetails
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "my_games")
class MiniGame() : Parcelable {

    /**
     * Built once on first read; the delegate field is left out of the table and marked transient.
     */
    @delegate:Expose
    @delegate:Ignore
    @delegate:Transient
    val appDetail: AppDetails by lazy { AppDetails(this) }

    @PrimaryKey
    var id: Long = 0

    @Expose(serialize = false, deserialize = false)
    var batchId: String? = ""

    var title: String? = ""
    var icon: String? = ""
    var image: String? = ""
    var desc: String? = ""
    var category: String? = ""

    /**
     * The column default of 1 matches the field default, so a row inserted without this column
     * counts as online.
     */
    @SerializedName("is_online") @ColumnInfo(defaultValue = "1")
    var online: Int = 1

    @SerializedName("ad_btn")
    var btnText: String? = ""

    @SerializedName("jump_type")
    var jumpType: String? = null

    var source: String? = ""

    @SerializedName("jump_info")
    var jumpInfo: String? = ""

    @Expose(serialize = false, deserialize = false) @Ignore
    var jumpUrl: String? = null
        get() {
            // Parsing runs only while the field is null; optString returns a non-null value even
            // when the url key is absent, so later reads skip parsing. For example, jumpInfo
            // {"url":"a"} yields "a".
            if (field == null) {
                val info = jumpInfo
                if (!info.isNullOrEmpty()) {
                    try {
                        field = JSONObject(info).optString("url")
                    } catch (e: JSONException) {
                        // malformed jump info leaves the url unset
                    }
                }
            }
            return field
        }

    var imp_trackers: List<String>? = null
    var click_trackers: List<String>? = null

    @Expose @ColumnInfo(defaultValue = "0")
    var lastPlayTime: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a subclass instance with the same id is not equal.
        if (javaClass != other?.javaClass) return false
        other as MiniGame
        return id == other.id
    }

    /**
     * Hashing on id alone keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * True only for the exact jump_type "exterior_browser"; null gives false.
     */
    fun isStartBrowser(): Boolean =
        "exterior_browser" == jumpType

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MiniGame> {
            override fun createFromParcel(parcel: Parcel): MiniGame? {
                return if (parcel.readInt() != 0) MiniGame() else null
            }

            override fun newArray(size: Int): Array<MiniGame?> {
                return arrayOfNulls(size)
            }
        }
    }
}
