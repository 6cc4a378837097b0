/*
 * Score attributes holding our score, the opponent's score, optional outcome text and a
 * game-complete flag.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.model

data class EventScoreEntryDataAttributes (
       val score: Int,
       val opponentScore: Int,
       val outcome: String?,
       val gameStateComplete: Boolean
)
