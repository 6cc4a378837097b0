/*
 * The labels of an event (the sport and level it belongs to).
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class Tags(
    @SerializedName("labels")
    val labels: List<String>?,
)
