/*
 * Gets the teams of a school from the content server.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.network

import com.ixmerex.fan.app.composables.mediaplayer.data.model.TeamResponse
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.BaseRequestService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each instance fetches the teams of the schoolId it was built with. Retrofit URL-encodes it into
 * the path, so "42" requests schools/42/teams.
 */
class TeamsRequest(private val schoolId: String) : BaseRequest<TeamResponse>() {

    interface Api {
        @GET("schools/{schoolId}/teams")
        fun teams(@Path("schoolId") schoolId: String): Call<TeamResponse>
    }

    override fun createCall() {
        // The call is assigned before startService, so the base request starts with this teams
        // call.
        call = createService(Api::class.java, BaseRequestService.CONTENT_BASE_URL).teams(schoolId)
        startService()
    }
}
