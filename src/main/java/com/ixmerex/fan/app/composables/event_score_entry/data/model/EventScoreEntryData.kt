/*
 * Outer layer of the score data, nesting EventScoreEntryDataData under a data key.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryData (
       val data: EventScoreEntryDataData
)
