/*
 * Parcelable holder for a titled group of apps and tabs. writeToParcel and the Parcel constructor
 * must read and write in the same order: id, then the app count and each app, then the tab count
 * and each tab in SpecialTag's own format, and the title last.
 */
package com.prinerel.model.special

import android.os.Parcel
import android.os.Parcelable
import com.mobile.indiapp.bean.AppDetails

data class MultiSpecialDetail(
    val id: Int = 0,
    var apps: List<AppDetails>,
    var tabs: List<SpecialTag>,
    var title: String) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.let {
            // The count written by writeToParcel tells how many elements follow; a null app read
            // back throws.
            val size = it.readInt()
            ArrayList<AppDetails>(size).apply {
                for (i in 0 until size) {
                    // The class loader lets readParcelable resolve the AppDetails class that
                    // writeParcelable recorded.
                    add(it.readParcelable<AppDetails>(MultiSpecialDetail::class.java.classLoader)!!)
                }
            }
        }!!,
        parcel.let {
            val size = it.readInt()
            ArrayList<SpecialTag>(size).apply {
                for (i in 0 until size) {
                    // Tags are read inline with no class header, matching tag.writeToParcel rather
                    // than writeParcelable.
                    add(SpecialTag(it))
                }
            }
        }!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(apps.size)
        for (details in apps) {
            // writeParcelable stores the class name before the contents, which readParcelable
            // needs.
            parcel.writeParcelable(details, flags)
        }
        parcel.writeInt(tabs.size)
        for (tag in tabs) {
            tag.writeToParcel(parcel, 0)
        }
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiSpecialDetail> {
            override fun createFromParcel(parcel: Parcel): MultiSpecialDetail {
                return MultiSpecialDetail(parcel)
            }

            override fun newArray(size: Int): Array<MultiSpecialDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
