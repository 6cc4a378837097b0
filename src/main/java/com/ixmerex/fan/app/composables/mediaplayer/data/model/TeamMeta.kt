/*
 * Server facts about a team that are not part of its description.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class TeamMeta(
    @SerializedName("updatedAt")
    val updatedAt: String?,
)
