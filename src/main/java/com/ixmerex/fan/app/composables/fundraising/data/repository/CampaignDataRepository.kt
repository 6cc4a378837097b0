/*
 * The fundraising campaigns of a school, from the content server.
 */
package com.ixmerex.fan.app.composables.fundraising.data.repository

import com.ixmerex.fan.app.network.SnapCallbackObject

interface CampaignDataRepository {
    suspend fun getCampaigns(schoolId: String): SnapCallbackObject
}
