/*
 * An image of an event or team, by its address.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class ImageUrl(
    @SerializedName("url")
    val url: String?,
)
