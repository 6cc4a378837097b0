/*
 * Forwards each school-scoped request unchanged to the injected repository and returns its
 * SnapCallbackObject as is, adding no caching or error handling.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.manager

import com.ixmerex.fan.app.composables.mediaplayer.data.repository.SchoolDataRepository
import com.ixmerex.fan.app.network.SnapCallbackObject

class SchoolDataStoreFlowManager(
    private val schoolDataRepository: SchoolDataRepository,
) {

    suspend fun getAudioEvents(schoolId: String): SnapCallbackObject{
        return schoolDataRepository.getAudioEvents(schoolId)
    }

    suspend fun getEvents(schoolId: String): SnapCallbackObject{
        return schoolDataRepository.getEvents(schoolId)
    }

    /**
     * The repository method here is named getTeamsData.
     */
    suspend fun getTeamData(schoolId: String): SnapCallbackObject {
        return schoolDataRepository.getTeamsData(schoolId)
    }
}
