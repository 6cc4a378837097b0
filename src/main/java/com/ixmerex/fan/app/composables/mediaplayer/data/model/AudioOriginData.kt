/*
 * Holds the time span, event identifiers, image and display text that describe where a piece of
 * audio comes from.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.ixmerex.fan.model.realm.Attachment

data class AudioOriginData(
    val startEpoch: Long,
    val endEpoch: Long,
    val teamId: String?,
    val eventName: String,
    val eventId: String,
    val imageAttachment: Attachment?,
    val bannerString: String?,
    val title: String?,
    val subtitle: String?
)
