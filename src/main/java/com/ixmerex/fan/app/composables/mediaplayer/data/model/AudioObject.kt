/*
 * Pairs an audio source type with its url, keyed as in JSON.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class AudioObject(
    @SerializedName("sourceType") val sourceType: String,
    @SerializedName("url") val url: String,
)
