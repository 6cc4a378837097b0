package com.ixmerex.fan.app.composables.mediaplayer.widget.combo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.composables.mediaplayer.data.implementation.loadBitmapFromUrl
import com.ixmerex.fan.app.composables.mediaplayer.data.manager.SchoolDataStoreFlowManager
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsResponse
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsResponseData
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.LiveScoreSyncManager
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.UpdateWidgetScheduler
import com.ixmerex.fan.model.realm.Game

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Collections

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.java.KoinJavaComponent.inject

class ComboUpdateReceiver : BroadcastReceiver() {
    private val schoolDataManager: SchoolDataStoreFlowManager by inject(SchoolDataStoreFlowManager::class.java)

    private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private suspend fun checkAudioStreamAvailable() = withContext(Dispatchers.IO) {
        // check if there's any audio events available for right now
        val response = schoolDataManager.getAudioEvents(App.builtInAppId())
        val providerResponse = response.success as? List<AudioResourceWrapper> ?: emptyList()

        // The cast above is unchecked, so non-AudioResourceWrapper elements are dropped here.
        return@withContext providerResponse.filterIsInstance<AudioResourceWrapper>()
    }

    private suspend fun checkLiveScoresAvailable(context: Context) = withContext(Dispatchers.IO) {
        // check if there's any live score events available for right now
        val response = schoolDataManager.getEvents(App.builtInAppId())
        val providerResponse = response.success as? EventsResponse

        val events = providerResponse?.data

        val today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val tomorrow = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

        // find all events that begin 'today'
        return@withContext events?.filter {
            // Bounds are in epoch seconds and the next local midnight is excluded, so an event
            // starting exactly then is tomorrow's.
            today <= it.attributes.epoch && it.attributes.epoch < tomorrow
        }?.let { events ->
            // Synchronized, since the games' callbacks add to it from several IO threads at once.
            val list = Collections.synchronizedList(mutableListOf<EventsWrapper>())
            // Events with a null id are skipped and never registered.
            events.mapNotNull { eventResponse ->
                eventResponse.id?.let { eventId ->
                    val deferred = CompletableDeferred<Unit>()

                    LiveScoreSyncManager.registerGame(eventId, onFailure = { deferred.complete(Unit) }) { game ->
                        CoroutineScope(Dispatchers.IO).launch {
                            // A missing logo URL or a failed load falls back to the shared 1x1
                            // placeholder, so the wrapper always has both bitmaps.
                            val homeLogo = loadBitmapFromUrl(game.homeTeamLogoImage?.url) ?: placeholderBitmap
                            val awayLogo = loadBitmapFromUrl(game.awayTeamLogoImage?.url) ?: placeholderBitmap

                            val wrapper = EventsWrapper(
                                eventsResponseData = eventResponse,
                                game = game,
                                homeBitmap = homeLogo,
                                awayBitmap = awayLogo
                            )
                            // Entries are added as each game's callback finishes, so the list
                            // order follows load completion, not event order.
                            list.add(wrapper)
                            // awaitAll below resumes only after every registered game's callback
                            // has completed its deferred; a game whose fetch fails completes it
                            // through onFailure and is left out.
                            deferred.complete(Unit)
                        }
                    }

                    deferred
                }
            }.awaitAll()

            return@withContext list
        } ?: listOf<EventsWrapper>()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // goAsync keeps the broadcast, and so the process, alive until the update and the next
        // schedule are done.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // A failure in either check empties only that section; the widget is still updated and
            // the next run is still scheduled.
            val audio = try { checkAudioStreamAvailable() } catch (e: Exception) { listOf() }
            val livescores = try { checkLiveScoresAvailable(context) } catch (e: Exception) { listOf() }

            ComboWidgetReceiver.updateContent(context, audio, livescores)

            UpdateWidgetScheduler.scheduleNext(context)
        }.invokeOnCompletion { pendingResult.finish() }
    }
}
