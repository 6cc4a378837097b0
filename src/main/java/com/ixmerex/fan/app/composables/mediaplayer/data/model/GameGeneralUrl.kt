/*
 * A link that a team shows on each of its games.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class GameGeneralUrl(
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String,
)
