/*
 * Wraps one team record as an id and type, its attributes, and its meta, each read from the JSON
 * key of the same name.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import com.google.gson.annotations.SerializedName

/**
 * The attributes and meta are declared non-null, unlike most fields inside TeamAttributes.
 */
data class TeamData(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("attributes")
    val attributes: TeamAttributes,
    @SerializedName("meta")
    val meta: TeamMeta,
)
