/*
 * Models a team's attributes as Gson reads them: name and sport, short nickname, description,
 * ticket link, win, loss and tie totals, a default audio source, two link lists and several
 * images. Each JSON key maps to the property of the same name.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Fields that may be absent from the payload are nullable, and the two link lists default to empty
 * when the class is built directly in Kotlin.
 */
data class TeamAttributes(
    @SerializedName("name")
    val name: String,
    @SerializedName("sport")
    val sport: String,
    @SerializedName("nicknameShort")
    val nicknameShort: String?,
    @SerializedName("formattedDescription")
    val formattedDescription: String?,
    @SerializedName("ticketsUrl")
    val ticketsUrl: String?,
    @SerializedName("totalWins")
    val totalWins: Int?,
    @SerializedName("totalLosses")
    val totalLosses: Int?,
    @SerializedName("totalTies")
    val totalTies: Int?,
    @SerializedName("defaultAudio")
    val defaultAudio: TeamDefaultAudio?,
    @SerializedName("generalUrls")
    val generalUrls: List<TeamGeneralUrl> = emptyList(),
    @SerializedName("defaultGameGeneralUrls")
    val defaultGameGeneralUrls: List<GameGeneralUrl> = emptyList(),
    @SerializedName("sportIconImage")
    val sportIconImage: TeamImageUrl?,
    @SerializedName("image")
    val image: ImageUrl?,
    @SerializedName("cardImage")
    val cardImage: ImageUrl?,
)
