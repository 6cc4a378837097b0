/*
 * Success model that carries a single string data field, the same shape as
 * EventScoreEntryResponse.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntrySuccess (
        val data: String
)
