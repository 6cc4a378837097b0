/*
 * Where a game stands: its period.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

data class GameState(
    @SerializedName("period")
    val period: String?,
)
