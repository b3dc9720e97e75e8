/*
 * Carries two nullable URLs through a Parcel, for example in Intent extras. The parcel constructor
 * reads the strings in the same order that writeToParcel writes them, url then secondUrl; changing
 * either order alone would swap the two values.
 */
package com.bratelio.sticker.moudle.stickers.detail

import android.os.Parcel
import android.os.Parcelable

data class ZalteLinPreLoadData(val url: String?, val secondUrl: String?): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(secondUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        class PreLoadDataCreator : Parcelable.Creator<ZalteLinPreLoadData> {
            override fun createFromParcel(parcel: Parcel): ZalteLinPreLoadData {
                return ZalteLinPreLoadData(parcel)
            }

            override fun newArray(size: Int): Array<ZalteLinPreLoadData?> {
                // Returns an array filled with nulls, as the Parcelable.Creator contract expects.
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ZalteLinPreLoadData> = PreLoadDataCreator()
    }
}
