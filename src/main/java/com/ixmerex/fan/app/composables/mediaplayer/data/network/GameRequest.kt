/*
 * Gets one event with its live state (score, clock, period) from the content server.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.network

import com.ixmerex.fan.app.composables.mediaplayer.data.model.GameResponse
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.BaseRequestService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each instance fetches the one eventId it was built with. Retrofit URL-encodes it into the path,
 * so "7" requests events/7, which answers with a GameResponse.
 */
class GameRequest(private val eventId: String) : BaseRequest<GameResponse>() {

    interface Api {
        @GET("events/{eventId}")
        fun event(@Path("eventId") eventId: String): Call<GameResponse>
    }

    override fun createCall() {
        // The call is built against CONTENT_BASE_URL and assigned before startService, so the base
        // request starts with it in place.
        call = createService(Api::class.java, BaseRequestService.CONTENT_BASE_URL).event(eventId)
        startService()
    }
}
