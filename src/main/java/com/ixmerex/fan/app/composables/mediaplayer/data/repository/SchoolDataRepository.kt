/*
 * A school's events and teams from the content server, and today's playable audio built from them.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.repository

import com.ixmerex.fan.app.network.SnapCallbackObject

interface SchoolDataRepository {
    suspend fun getAudioEvents(schoolId: String): SnapCallbackObject

    suspend fun getEvents(schoolId: String): SnapCallbackObject

    suspend fun getTeamsData(schoolId: String): SnapCallbackObject
}
