/*
 * Holds what the score entry screen edits for one game: both team names and scores (as typed) and
 * whether the game is complete. submitScore sends them through the score entry flow manager as the
 * school's score and the opponent's score, and reports the outcome to the screen's callbacks.
 */
package com.ixmerex.fan.app.composables.event_score_entry.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.manager.EventScoreEntryDataStoreFlowManager
import com.ixmerex.fan.model.realm.Game
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

/**
 * Starts from the game's stored names and scores; an unknown score starts empty.
 */
class GameScoreEntryViewModel(game: Game) : ViewModel() {

    private val eventScoreEntryManager: EventScoreEntryDataStoreFlowManager by inject(EventScoreEntryDataStoreFlowManager::class.java)

    private val eventId = game.id

    /** The school's own team is the game's team; when it plays away, its score is the away score. */
    private val ourTeamIsAway = game.teamId != null && game.teamId == game.awayTeamId

    private val _gameIsComplete = MutableStateFlow(false)
    val gameIsComplete = _gameIsComplete.asStateFlow()

    private val _homeScore = MutableStateFlow(game.homeScore?.toString() ?: "")
    val homeScore = _homeScore.asStateFlow()

    private val _awayScore = MutableStateFlow(game.awayScore?.toString() ?: "")
    val awayScore = _awayScore.asStateFlow()

    private val _homeName = MutableStateFlow(game.homeTeamName ?: "")
    val homeName = _homeName.asStateFlow()

    private val _awayName = MutableStateFlow(game.awayTeamName ?: "")
    val awayName = _awayName.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    fun updateHomeScore(score: String) {
        _homeScore.value = score
    }

    fun updateAwayScore(score: String) {
        _awayScore.value = score
    }

    fun updateIsGameComplete(complete: Boolean) {
        _gameIsComplete.value = complete
    }

    fun updateLoading(loading: Boolean) {
        _loading.value = loading
    }

    /**
     * A score that is not a whole number (empty, or too long for one) fails at once. Entering a
     * score means the game has started; the outcome is left to the server.
     */
    fun submitScore(context: Context, success: () -> Unit, failure: (String) -> Unit) {
        val home = homeScore.value.toIntOrNull()
        val away = awayScore.value.toIntOrNull()
        if (home == null || away == null) {
            failure("")
            return
        }
        viewModelScope.launch {
            val result = eventScoreEntryManager.updateScore(
                context, eventId,
                if (ourTeamIsAway) away else home,
                if (ourTeamIsAway) home else away,
                null, true, gameIsComplete.value
            )
            if (result.success != null) success() else failure(result.failure?.data ?: "")
        }
    }
}
