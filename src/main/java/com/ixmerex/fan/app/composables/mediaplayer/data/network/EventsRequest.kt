/*
 * Gets the events of a school from the content server.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.network

import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsResponse
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.BaseRequestService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each instance fetches the events of the one schoolId it was built with. Retrofit URL-encodes
 * that value into the path, so "42" requests schools/42/events on the content server.
 */
class EventsRequest(private val schoolId: String) : BaseRequest<EventsResponse>() {

    interface Api {
        @GET("schools/{schoolId}/events")
        fun events(@Path("schoolId") schoolId: String): Call<EventsResponse>
    }

    override fun createCall() {
        // The call is assigned first and startService runs after it, so the call is in place when
        // the base request starts.
        call = createService(Api::class.java, BaseRequestService.CONTENT_BASE_URL).events(schoolId)
        startService()
    }
}
