/*
 * One event of the content server with its live state: the id and the attributes as a Game.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName
import com.ixmerex.fan.model.realm.Game

data class GameResponse(
    @SerializedName("data")
    val data: GameResponseData,
)

data class GameResponseData(
    @SerializedName("id")
    val id: String,
    @SerializedName("attributes")
    val attributes: Game,
)
