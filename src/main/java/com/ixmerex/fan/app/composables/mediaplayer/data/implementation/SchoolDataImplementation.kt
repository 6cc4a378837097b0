/*
 * Builds the list of today's playable audio items for a school and pairs each item with a
 * downloaded logo bitmap. Events come from the events endpoint and are kept only if they fall
 * within the current local day. Events with their own audio use its first entry. The others fall
 * back to their team's default audio, found through the teams endpoint by team id. Both fetches
 * turn a callback request into a suspending call that always resumes with a SnapCallbackObject.
 * Images are fetched on the IO dispatcher, and any failure leaves the bitmap null.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.implementation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioState
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsResponse
import com.ixmerex.fan.app.composables.mediaplayer.data.model.TeamResponse
import com.ixmerex.fan.app.composables.mediaplayer.data.network.EventsRequest
import com.ixmerex.fan.app.composables.mediaplayer.data.network.TeamsRequest
import com.ixmerex.fan.app.composables.mediaplayer.data.repository.SchoolDataRepository
import com.ixmerex.fan.app.network.BaseError
import com.ixmerex.fan.app.network.ResponseHandler
import com.ixmerex.fan.app.network.SnapCallbackObject
import com.ixmerex.fan.app.network.SnapErrorObject
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class SchoolDataImplementation : SchoolDataRepository {

    /**
     * The only error result comes when the events success is not an EventsResponse or its data is
     * null. A failed events request has a null success, so it also ends here with "No events
     * found".
     */
    override suspend fun getAudioEvents(schoolId: String): SnapCallbackObject {
        val schedule = getEvents(schoolId)

        // 1. Filter for "Today"
        val eventsList = (schedule.success as? EventsResponse)?.data
            ?: return SnapCallbackObject(null, SnapErrorObject("No events found"))

        // The device's default zone decides what "today" means, so changing the device time zone
        // moves the window.
        val zone = ZoneId.systemDefault()
        // Example: if the local time is 15:00, startOfDay is that day's midnight and endOfDay is
        // the next midnight, both in epoch seconds.
        val startOfDay = ZonedDateTime.now(zone).toLocalDate().atStartOfDay(zone).toEpochSecond()
        val endOfDay = ZonedDateTime.now(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toEpochSecond()

        val todayEvents = eventsList.filter { event ->
            val epoch = event.attributes.epoch
            // The next midnight is excluded, so an event starting exactly then is tomorrow's.
            epoch >= startOfDay && epoch < endOfDay
        }

        // 2. Partition into eventsWithAudio and eventsWithoutAudio
        val (eventsWithAudio, eventsWithoutAudio) = todayEvents.partition {
            // A null or empty audio list sends the event to the fallback group.
            !it.attributes.audio.isNullOrEmpty()
        }

        // Events with their own audio are added first, then the fallback events, each group in
        // schedule order.
        val audioResources = mutableListOf<AudioResourceWrapper>()

        // 3. Handle eventsWithAudio (use audio from those events)
        eventsWithAudio.forEach { event ->
            val audioObject = event.attributes.audio!!.first()

            val team = event.attributes.name

            val program = event.attributes.opponentName
            val url = audioObject.url
            val imageUrl = event.attributes.opponentLogoImage?.url
            // Each image is downloaded in turn, so the loop waits on every download before it
            // moves to the next event.
            val bitmap = loadBitmapFromUrl(imageUrl)
            val description = event.attributes.name
            val state = AudioState.Today
            val startEpoch = event.attributes.epoch
            // Events are assumed to last two hours
            val endEpoch = event.attributes.epoch + 7200
            // This uses the event id, while the fallback branch uses the team id.
            val id = event.id
            val resource = AudioResource(team, program, url, imageUrl, eventName = description, state = state, audioStartTime = startEpoch, audioEndTime = endEpoch, eventId = id)
            audioResources.add(AudioResourceWrapper(resource, bitmap))
        }

        // 4. Handle eventsWithoutAudio (query teams endpoint, match audio by team id)
        val teamsResponse = getTeamsData(schoolId).success as? TeamResponse
        if (teamsResponse != null) {
            // Create a map of teamId -> TeamData for quick lookup
            val teamsMap = teamsResponse.data.associateBy { it.id }

            eventsWithoutAudio.forEach { event ->
                val teamData = teamsMap[event.attributes.teamId] ?: return@forEach
                val audioObject = teamData.attributes.defaultAudio ?: return@forEach

                val team = event.attributes.name
                val program = event.attributes.opponentName
                val url = audioObject.url
                // The stored image URL is the team's sport icon, but the bitmap below is the
                // opponent logo.
                val imageUrl = teamData.attributes.sportIconImage?.url

                val bitmap = loadBitmapFromUrl(event.attributes.opponentLogoImage?.url)

                val description = teamData.attributes.name
                val state = AudioState.Today
                val startEpoch = event.attributes.epoch
                // Events are assumed to last two hours
                val endEpoch = event.attributes.epoch + 7200
                // This is the team id, so two events for the same team get the same id.
                val id = teamData.id
                val resource = AudioResource(
                    team,
                    program,
                    url,
                    imageUrl,
                    eventName = description,
                    state = state,
                    audioStartTime = startEpoch,
                    audioEndTime = endEpoch,
                    eventId = id
                )

                audioResources.add(AudioResourceWrapper(resource, bitmap))
            }
        }

        // Returns an empty list when no events fall on today.
        return SnapCallbackObject(audioResources, null)
    }

    /**
     * On success the error object holds a null message, so callers must check success rather than
     * the presence of an error object.
     */
    override suspend fun getEvents(schoolId: String) : SnapCallbackObject =
        suspendCancellableCoroutine { continuation ->
            EventsRequest(schoolId).requestData(object: ResponseHandler<EventsResponse> {
                override fun onSuccess(response: EventsResponse?, code: Int) {
                    continuation.resume(SnapCallbackObject(response, SnapErrorObject(null)))
                }

                override fun onError(error: BaseError) {
                    continuation.resume(SnapCallbackObject(null, SnapErrorObject(error.message)))
                }
            })
        }

    override suspend fun getTeamsData(schoolId: String) : SnapCallbackObject =
        suspendCancellableCoroutine { continuation ->
            TeamsRequest(schoolId).requestData(object: ResponseHandler<TeamResponse> {
                override fun onSuccess(response: TeamResponse?, code: Int) {
                    continuation.resume(SnapCallbackObject(response, SnapErrorObject(null)))
                }

                override fun onError(error: BaseError) {
                    continuation.resume(SnapCallbackObject(null, SnapErrorObject(error.message)))
                }
            })
        }
}

/**
 * Returns null for a null or blank URL, a non-success status, a missing body, undecodable data or
 * any exception.
 */
suspend fun loadBitmapFromUrl(url: String?): Bitmap? =
    withContext(Dispatchers.IO) {
        if (url.isNullOrBlank()) return@withContext null

        // Any failure while loading yields no image
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                // Closes the response so its connection is released when no body is read.
                response.close()
                return@withContext null
            }

            // The use block closes the stream after decoding, and decodeStream returns null for
            // data it cannot decode.
            response.body?.byteStream()?.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            null
        }
    }
