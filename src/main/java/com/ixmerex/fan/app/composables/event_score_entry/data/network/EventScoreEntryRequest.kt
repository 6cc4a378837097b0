/*
 * Sends an admin's score update of an event to the content server: both scores, the outcome, and
 * whether the game has started and is complete.
 */
package com.ixmerex.fan.app.composables.event_score_entry.data.network

import android.content.Context
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryData
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryDataAttributes
import com.ixmerex.fan.app.composables.event_score_entry.data.model.EventScoreEntryDataData
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.BaseRequestService
import com.ixmerex.fan.service.aws.AwsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * All values are fixed when the request is built; createCall sends them as one update.
 */
class EventScoreEntryRequest(
    val context: Context,
    private val eventId: String,
    private val ourScore: Int,
    private val opponentScore: Int,
    private val outcome: String?,
    private val gameStarted: Boolean,
    private val gameComplete: Boolean
) : BaseRequest<AwsResponse>() {

    interface Api {
        /**
         * A PUT to events/{eventId}/score; gameStarted travels as a query parameter, for example
         * "?gameStarted=true", while the scores, outcome and completeness go in the body.
         */
        @PUT("events/{eventId}/score")
        fun updateScore(
            @Path("eventId") eventId: String,
            @Query("gameStarted") gameStarted: Boolean,
            @Body body: EventScoreEntryData
        ): Call<AwsResponse>
    }

    override fun createCall() {
        // The body nests three levels down to the attributes, with our score before the
        // opponent's; a null outcome is passed through as it is.
        val body = EventScoreEntryData(EventScoreEntryDataData(EventScoreEntryDataAttributes(ourScore, opponentScore, outcome, gameComplete)))
        // call has to be assigned before startService, which runs it against the content server.
        call = createService(Api::class.java, BaseRequestService.CONTENT_BASE_URL).updateScore(eventId, gameStarted, body)
        startService()
    }
}
