/*
 * Failure payload, whose data field Gson fills from the HTTP error body when a score update fails.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryFailure (
        val data: String
)
