package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Image URL details.
 */
data class TeamImageUrl(
    @SerializedName("url")
    val url: String,
    @SerializedName("contentType")
    val contentType: String? = null,
)
