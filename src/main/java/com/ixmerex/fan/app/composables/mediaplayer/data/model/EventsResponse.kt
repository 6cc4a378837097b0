/*
 * Wraps the JSON "data" array of events, mapped by Gson.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class EventsResponse(
    @SerializedName("data")
    val data: List<EventsResponseData>
)
