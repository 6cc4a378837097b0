/*
 * Flattened view of an audio origin: its time window, playable audio list, event identity,
 * optional team, image, banner and display text.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data

import com.ixmerex.fan.model.realm.Attachment
import com.ixmerex.fan.model.realm.Audio

data class AudioOriginData(
    val startEpoch: Long,
    val endEpoch: Long,
    val audioList: List<Audio>,
    val teamId: String?,
    val eventName: String,
    val eventId: String,
    val imageAttachment: Attachment?,
    val bannerString: String?,
    val title: String?,
    val subtitle: String?,
)
