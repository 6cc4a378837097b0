/*
 * The rewards program of a school on the accounts server: joining it (opting in).
 */
package com.ixmerex.fan.app.composables.rewards.data.dataStore.repository

import com.ixmerex.fan.app.network.SnapCallbackObject

interface RewardsDataRepository {
    suspend fun optInForRewards(schoolId: String, token: String?): SnapCallbackObject
}
