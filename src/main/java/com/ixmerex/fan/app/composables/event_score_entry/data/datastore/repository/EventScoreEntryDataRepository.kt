/*
 * Suspending contract for sending an event's scores, optional outcome and game state flags,
 * returning an EventScoreEntryCallback that reports success or failure.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.datastore.repository

import android.content.Context
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryCallback

interface EventScoreEntryDataRepository {
    suspend fun updateScore(context: Context, eventId: String, ourScore: Int, opponentScore: Int, outcome: String?, gameStarted: Boolean, gameComplete: Boolean): EventScoreEntryCallback

}
