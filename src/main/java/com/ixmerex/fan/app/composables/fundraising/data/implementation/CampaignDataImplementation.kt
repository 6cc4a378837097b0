/*
 * Turns the callback-based CampaignRequest into a suspending call. getCampaigns suspends the
 * caller, starts the request for the school, and resumes with a SnapCallbackObject that holds
 * either the Campaigns response or the error message, so failures come back as values.
 */
package com.ixmerex.fan.app.composables.fundraising.data.implementation

import com.ixmerex.fan.app.composables.fundraising.data.model.Campaigns
import com.ixmerex.fan.app.composables.fundraising.data.network.CampaignRequest
import com.ixmerex.fan.app.composables.fundraising.data.repository.CampaignDataRepository
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.ResponseHandler
import com.ixmerex.fan.app.network.SnapCallbackObject
import com.ixmerex.fan.app.network.SnapErrorObject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CampaignDataImplementation : CampaignDataRepository {
    /**
     * The coroutine resumes from whichever handler the request invokes, and the caller stays
     * suspended until then.
     */
    override suspend fun getCampaigns(schoolId: String): SnapCallbackObject = suspendCancellableCoroutine { continuation ->
        val request = CampaignRequest(schoolId)
        request.requestData(object : ResponseHandler<Campaigns> {
            override fun onSuccess(response: Campaigns?, code: Int) {
                // The HTTP code is ignored, a null response passes through as-is, and the error
                // object carries a null message.
                continuation.resume(SnapCallbackObject(response, SnapErrorObject(null)))
            }

            override fun onError(error: BaseError) {
                // Only the error's message is kept.
                continuation.resume(SnapCallbackObject(null, SnapErrorObject(error.message)))
            }
        })
    }
}
