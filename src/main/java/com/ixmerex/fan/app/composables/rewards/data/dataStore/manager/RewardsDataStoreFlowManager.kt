/*
 * One entry point for the rewards data calls, forwarding each to the repository.
 */
package com.ixmerex.fan.app.composables.rewards.data.dataStore.manager

import com.ixmerex.fan.app.composables.rewards.data.dataStore.repository.RewardsDataRepository
import com.ixmerex.fan.app.network.SnapCallbackObject

class RewardsDataStoreFlowManager(private val rewardsDataRepository: RewardsDataRepository) {

    suspend fun optInForRewards(schoolId: String, token: String?): SnapCallbackObject =
        rewardsDataRepository.optInForRewards(schoolId, token)
}
