/*
 * Middle layer between EventScoreEntryData and its score attributes, nested under an attributes
 * key.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryDataData (
        val attributes: EventScoreEntryDataAttributes
)
