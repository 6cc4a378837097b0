/*
 * Joins the signed-in user (by the session token) to a school's rewards program on the accounts
 * server.
 */
package com.ixmerex.fan.app.composables.rewards.data.dataStore.network

import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.network.BaseRequest
import com.ixmerex.fan.service.aws.AwsResponse
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

class RewardsOptInRequest(private val schoolId: String, private val token: String?) : BaseRequest<AwsResponse>() {

    interface Api {
        @POST("api/schools/{schoolId}/rewards/opt-in")
        fun optIn(@Path("schoolId") schoolId: String, @Header("Authorization") authorization: String): Call<AwsResponse>
    }

    override fun createCall() {
        call = createService(Api::class.java, SnapAccountManager.accountsUrl()).optIn(schoolId, "Bearer ${token ?: ""}")
        startService()
    }
}
