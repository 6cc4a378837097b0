/*
 * Describes one playable audio item and flattens it into an Android Parcel so it can be passed
 * between components. writeToParcel writes the fields in a fixed order, with an int flag ahead of
 * each nullable nested parcelable. CREATOR.createFromParcel reads them back in that same order
 * through the positional constructor. resolvedBannerImageUrl chooses which image url to show.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.os.Parcel
import android.os.Parcelable

data class AudioResource(
    val title: String? = null,
    val subtitle: String? = null,
    val mediaUrl: String? = null,
    val bannerImageUrl: String? = null,
    val bannerExternalUrl: String? = null,
    val eventImage: Attachment? = null,
    val eventName: String? = null,
    val state: AudioState? = null,
    val audioStartTime: Long = 0L,
    val audioEndTime: Long = 0L,
    val eventId: String? = null
    ) : Parcelable {

    // Here we first attempt the provided "banner" url, and then
    // if it is empty we back off to the image url of the Event
    // this audio originated from.
    fun resolvedBannerImageUrl() : String? {
        return bannerImageUrl?.takeIf { it.isNotEmpty() } ?: eventImage?.url
    }

    /**
     * This write order is a contract with createFromParcel, so adding, removing or reordering a
     * field must be done in both places or every later read lands on the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(mediaUrl)
        parcel.writeString(bannerImageUrl)
        parcel.writeString(bannerExternalUrl)
        // Each nullable nested object is preceded by 0 when absent or 1 when present, because the
        // reader needs that flag to know whether an object follows.
        if (eventImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            eventImage.writeToParcel(parcel, flags)
        }
        parcel.writeString(eventName)
        if (state == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            state.writeToParcel(parcel, flags)
        }
        parcel.writeLong(audioStartTime)
        parcel.writeLong(audioEndTime)
        parcel.writeString(eventId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Arguments are positional, so their order mirrors writeToParcel exactly.
     */
    companion object CREATOR : Parcelable.Creator<AudioResource> {
        override fun createFromParcel(parcel: Parcel): AudioResource {
            return AudioResource(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else Attachment.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else AudioState.CREATOR.createFromParcel(parcel) },
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AudioResource?> {
            return arrayOfNulls(size)
        }
    }
}
