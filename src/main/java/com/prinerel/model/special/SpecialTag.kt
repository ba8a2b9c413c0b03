/*
 * Parcelable tag holding a url, a name and an optional string map. The map is written as a
 * presence flag, then its size and key/value pairs, so a null map and an empty map stay distinct.
 */
package com.prinerel.model.special

import android.os.Parcel
import android.os.Parcelable

data class SpecialTag(val url: String, val name: String, val args: HashMap<String, String>?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) {
            var size = parcel.readInt()
            HashMap<String, String>(size).apply {
                // Counts size down to zero, reading one key and then one value per entry.
                while (size != 0) {
                    put(parcel.readString()!!, parcel.readString()!!)
                    size--
                }
            }
        } else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(name)
        if (args != null) {
            parcel.writeInt(1)
            parcel.writeInt(args.size)
            // Keys and values are written in pairs, in the map's iteration order, so reading puts
            // them back pairwise.
            for (entry in args) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpecialTag> {
            override fun createFromParcel(parcel: Parcel): SpecialTag {
                return SpecialTag(parcel)
            }

            override fun newArray(size: Int): Array<SpecialTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
