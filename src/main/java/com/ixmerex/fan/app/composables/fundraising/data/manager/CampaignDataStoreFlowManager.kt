/*
 * A thin layer that passes campaign lookups straight to the injected repository and returns its
 * SnapCallbackObject unchanged.
 */
package com.ixmerex.fan.app.composables.fundraising.data.manager

import com.ixmerex.fan.app.composables.fundraising.data.repository.CampaignDataRepository
import com.ixmerex.fan.app.network.SnapCallbackObject

class CampaignDataStoreFlowManager(
    private val campaignDataRepository: CampaignDataRepository
) {
    /**
     * Suspends until the repository resumes.
     */
    suspend fun getCampaigns(schoolId: String): SnapCallbackObject {
        return campaignDataRepository.getCampaigns(schoolId)
    }
}
