/*
 * Holds a team's default audio source: its URL, its source type, and start and end offsets.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin names drop the JSON suffix, so startOffset and endOffset hold seconds, read from
 * startTimeOffsetSeconds and endTimeOffsetSeconds.
 */
data class TeamDefaultAudio(
    @SerializedName("startTimeOffsetSeconds")
    val startOffset: Int,
    @SerializedName("endTimeOffsetSeconds")
    val endOffset: Int,
    @SerializedName("sourceType")
    val sourceType: String,
    @SerializedName("url")
    val url: String,
)
