/*
 * Pairs a link title with its URL, forming one entry of a team's generalUrls list.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields are non-null strings.
 */
data class TeamGeneralUrl(
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String,
)
