/*
 * Holds one scheduled game as read by Gson from JSON, each property bound to its JSON key through
 * SerializedName.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * This class has no no-argument constructor, so Gson does not run this constructor. The defaults
 * are therefore not applied, and the non-null types are not checked. A key missing from the JSON
 * leaves its property null, even a String or Tags.
 */
data class Attributes(
    @SerializedName("teamName") val teamName: String,
    @SerializedName("_tags") val tags: Tags,
    @SerializedName("epoch") val epoch: Long,
    @SerializedName("hosted") val hosted: Boolean,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("opponentLogoImage") val opponentLogoImage: ImageUrl? = null,
    @SerializedName("homeTeamId") val homeTeamId: String,
    @SerializedName("awayTeamLogoImage") val awayTeamLogoImage: ImageUrl? = null,
    @SerializedName("neutral") val neutral: Boolean,
    @SerializedName("teamId") val teamId: String,
    @SerializedName("schedId") val schedId: String? = null,
    @SerializedName("awayTeamName") val awayTeamName: String,
    @SerializedName("name") val name: String,
    @SerializedName("atHome") val atHome: Boolean,
    @SerializedName("homeTeamName") val homeTeamName: String,
    @SerializedName("gameState") val gameState: GameState,
    @SerializedName("sport") val sport: String,
    @SerializedName("opponentName") val opponentName: String,
    @SerializedName("audio") val audio: List<AudioObject>?,
)
