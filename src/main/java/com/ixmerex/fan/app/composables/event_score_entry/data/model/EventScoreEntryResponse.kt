/*
 * Response model that carries a single string data field.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryResponse(
        val data: String
)
