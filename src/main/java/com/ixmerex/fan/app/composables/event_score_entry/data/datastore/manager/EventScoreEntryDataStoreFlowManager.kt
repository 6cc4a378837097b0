/*
 * Passes score updates straight to the injected EventScoreEntryDataRepository and adds no logic of
 * its own, so the result and any suspension come entirely from the repository implementation that
 * is supplied.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.datastore.manager

import android.content.Context
import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.repository.EventScoreEntryDataRepository

class EventScoreEntryDataStoreFlowManager(
        private val eventScoreEntryDataRepository: EventScoreEntryDataRepository
) {

    suspend fun updateScore(context: Context, eventId: String, ourScore : Int, opponentScore :Int, outcome:String?, gameStarted: Boolean, gameComplete: Boolean) = eventScoreEntryDataRepository.updateScore(context, eventId, ourScore, opponentScore, outcome, gameStarted, gameComplete)

}
