/*
 * Makes an optional url Parcelable so it can travel between Android components.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.os.Parcel
import android.os.Parcelable

data class Attachment(val url: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null url round-trips as null, and createFromParcel must read in this same order.
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(parcel.readString())
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
