/*
 * One event (game) of a school as the content server lists it.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class EventsResponseData(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("attributes")
    val attributes: Attributes,
)
