/*
 * Turns a callback-based score update request into a suspending call that returns an
 * EventScoreEntryCallback. updateScore builds an EventScoreEntryRequest from its arguments and
 * starts it with a response handler. The coroutine stays suspended until one of the handler
 * methods resumes it with a success or a failure result.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.datastore.implementation

import android.content.Context
import com.ixmerex.fan.app.composables.event_score_entry.data.datastore.repository.EventScoreEntryDataRepository
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryCallback
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryFailure
import com.ixmerex.fan.app.composables.event_score_entry.data.network.EventScoreEntryRequest
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.ResponseHandler
import com.ixmerex.fan.service.aws.AwsResponse
import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException
import kotlin.coroutines.resume

class EventScoreEntryImplementation(val context: Context) : EventScoreEntryDataRepository {

    override suspend fun updateScore(context: Context, eventId: String, ourScore: Int, opponentScore: Int, outcome: String?, gameStarted: Boolean, gameComplete: Boolean): EventScoreEntryCallback =
        suspendCancellableCoroutine { continuation ->

            val request = EventScoreEntryRequest(context, eventId, ourScore, opponentScore, outcome, gameStarted, gameComplete)
            request.requestData(object : ResponseHandler<AwsResponse> {
                override fun onSuccess(response: AwsResponse?, code: Int) {
                    // The response body is ignored here. Success carries the eventId, and failure
                    // still holds an EventScoreEntryFailure with empty data, so a null check on
                    // failure alone cannot tell the two outcomes apart.
                    continuation.resume(EventScoreEntryCallback(eventId, EventScoreEntryFailure("")))
                }

                override fun onError(error: BaseError) {
                    // The error body of the HTTP response is parsed as the failure payload
                    val errorData = Gson().fromJson((error.throwable as? HttpException)?.response()?.errorBody()
                        ?.string(), EventScoreEntryFailure::class.java)
                    // A null success marks the error case, and errorData is null when there is no
                    // error body.
                    continuation.resume(EventScoreEntryCallback(null, errorData))
                }
            })

        }
}
