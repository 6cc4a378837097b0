/*
 * Runs the rewards requests and hands back their outcome as one result object; a refusal carries
 * the server's own words where its answer has them.
 */
package com.ixmerex.fan.app.composables.rewards.data.dataStore.implementation

import com.google.gson.Gson
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors
import com.ixmerex.fan.app.composables.rewards.data.dataStore.network.RewardsOptInRequest
import com.ixmerex.fan.app.composables.rewards.data.dataStore.repository.RewardsDataRepository
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.ResponseHandler
import com.ixmerex.fan.app.network.SnapCallbackObject
import com.ixmerex.fan.app.network.SnapErrorObject
import com.ixmerex.fan.service.aws.AwsResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException

class RewardsDataImplementation : RewardsDataRepository {

    /**
     * suspendCancellableCoroutine turns the callback request into a suspending call. Each handler
     * resumes it once, so a failure comes back as a result with its failure filled, not as an
     * exception.
     */
    override suspend fun optInForRewards(schoolId: String, token: String?): SnapCallbackObject =
        suspendCancellableCoroutine { continuation ->
            RewardsOptInRequest(schoolId, token).requestData(object : ResponseHandler<AwsResponse> {
                override fun onSuccess(response: AwsResponse?, code: Int) {
                    // A null response with no failure still counts as success for the caller.
                    continuation.resume(SnapCallbackObject(response, null))
                }

                override fun onError(error: BaseError) {
                    // The error body is parsed as the SSO error shape, and the first entry's
                    // detail is taken. Several cases give null: a non-HTTP error, a missing or
                    // unparsable body, or an empty errors list. runCatching also turns any parse
                    // exception into null.
                    val detail = runCatching {
                        Gson().fromJson((error.throwable as? HttpException)?.response()?.errorBody()?.string(),
                            SnapSSOAuthenticationResponseErrors::class.java)?.errors?.firstOrNull()?.detail
                    }.getOrNull()
                    continuation.resume(SnapCallbackObject(null, SnapErrorObject(detail ?: error.message)))
                }
            })
        }
}
