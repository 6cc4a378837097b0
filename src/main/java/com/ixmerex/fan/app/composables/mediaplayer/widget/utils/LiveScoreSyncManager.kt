/*
 * Brings a game's live state from the content server: registerGame fetches the event and hands
 * it to onUpdate as a Game (with its id) once it arrives. A failed fetch calls onFailure instead.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.utils

import com.ixmerex.fan.app.composables.mediaplayer.data.model.GameResponse
import com.ixmerex.fan.app.composables.mediaplayer.data.network.GameRequest
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.ResponseHandler
import com.ixmerex.fan.model.realm.Game
import timber.log.Timber

object LiveScoreSyncManager {

    fun registerGame(eventId: String, onFailure: () -> Unit, onUpdate: (Game) -> Unit) {
        GameRequest(eventId).requestData(object : ResponseHandler<GameResponse> {
            override fun onSuccess(response: GameResponse?, code: Int) {
                val game = response?.data?.attributes ?: return onFailure()
                game.id = response.data.id
                onUpdate(game)
            }

            override fun onError(error: BaseError) {
                Timber.w("Live score of $eventId: ${error.message}")
                onFailure()
            }
        })
    }
}
