/*
 * Gets a school's fundraising campaigns from the content server.
 */
package com.ixmerex.fan.app.composables.fundraising.data.network

import com.ixmerex.fan.app.composables.fundraising.data.model.Campaigns
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.app.network.BaseRequestService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The result type is Campaigns, whose data list may be null.
 */
class CampaignRequest(private val schoolId: String) : BaseRequest<Campaigns>() {

    interface Api {
        @GET("schools/{schoolId}/campaigns")
        fun campaigns(@Path("schoolId") schoolId: String): Call<Campaigns>
    }

    override fun createCall() {
        // schoolId fills the path, so "42" asks for schools/42/campaigns; the call is set before
        // startService runs it.
        call = createService(Api::class.java, BaseRequestService.CONTENT_BASE_URL).campaigns(schoolId)
        startService()
    }
}
