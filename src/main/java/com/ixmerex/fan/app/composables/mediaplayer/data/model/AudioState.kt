/*
 * Lists the timing states an audio item can be in, and parcels each one by its constant name.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.os.Parcel
import android.os.Parcelable

enum class AudioState : Parcelable {
    Upcoming,
    Today,
    Past,
    Live;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioState> {
        override fun createFromParcel(parcel: Parcel): AudioState {
            // The stored name is read back with valueOf, so a null or unrecognised string throws
            // instead of yielding a state.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AudioState?> {
            return arrayOfNulls(size)
        }
    }
}
