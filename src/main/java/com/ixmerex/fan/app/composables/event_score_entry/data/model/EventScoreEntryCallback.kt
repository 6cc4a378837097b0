/*
 * Score update result, where success holds the event id and is null on failure.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryCallback(
        val success: Any?,
        val failure: EventScoreEntryFailure?
)
