/*
 * The teams of a school as the content server lists them.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class TeamResponse(
    @SerializedName("data")
    val data: List<TeamData>,
)
