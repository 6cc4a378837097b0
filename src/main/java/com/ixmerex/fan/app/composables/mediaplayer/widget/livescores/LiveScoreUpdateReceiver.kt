package com.ixmerex.fan.app.composables.mediaplayer.widget.livescores

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.composables.mediaplayer.data.implementation.loadBitmapFromUrl
import com.ixmerex.fan.app.composables.mediaplayer.data.manager.SchoolDataStoreFlowManager
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsResponse
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.LiveScoreSyncManager
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.UpdateWidgetScheduler
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject

class LiveScoreUpdateReceiver: BroadcastReceiver() {
    private val schoolDataManager: SchoolDataStoreFlowManager by inject(
        clazz = SchoolDataStoreFlowManager::class.java)

    /**
     * A 1x1 placeholder used when a logo fails to load, so EventsWrapper always gets a bitmap.
     */
    private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    private suspend fun checkLiveScoresAvailable(context: Context) = withContext(Dispatchers.IO) {
        // A success that is not an EventsResponse leaves events null, so no game is registered.
        val eventResponse =
            schoolDataManager.getEvents(App.builtInAppId()).success as? EventsResponse
        val events = eventResponse?.data
        val zoneId = ZoneId.systemDefault()
        val startOfTodayEpoch: Long = ZonedDateTime.now(zoneId).toLocalDate().atStartOfDay(zoneId).toEpochSecond()
        // The start of tomorrow is excluded, so an event starting exactly then is not tracked
        // today. The two bounds are usually 86400 seconds apart, or 23 or 25 hours on a
        // daylight-saving change day.
        val endToNextDayEpoch: Long = ZonedDateTime.now(zoneId).toLocalDate().plusDays(1).atStartOfDay(zoneId).toEpochSecond()

        // Only events starting between the start of today and the start of tomorrow are tracked
        // Each registered game's first widget update (or its failed fetch) is awaited, so the
        // broadcast lasts until they are done.
        events?.filter { event -> event.attributes.epoch in startOfTodayEpoch until endToNextDayEpoch }
            ?.mapNotNull { event ->
                event.id?.let { eventId ->
                    val updated = CompletableDeferred<Unit>()
                    LiveScoreSyncManager.registerGame(eventId = eventId, onFailure = { updated.complete(Unit) }) { gameResponse ->
                        CoroutineScope(Dispatchers.IO)
                            .launch {
                                val homeBitmap = loadBitmapFromUrl(gameResponse.homeTeamLogoImage?.url)
                                val awayBitmap = loadBitmapFromUrl(gameResponse.awayTeamLogoImage?.url)

                                val eventWrapper = EventsWrapper(
                                    eventsResponseData = event,
                                    game = gameResponse,
                                    homeBitmap = homeBitmap ?: placeholderBitmap,
                                    awayBitmap = awayBitmap ?: placeholderBitmap
                                )
                                LiveScoreWidgetReceiver.updateContent(context, listOf(eventWrapper))
                                // Every score callback schedules the next widget update.
                                UpdateWidgetScheduler.scheduleNext(context = context)
                            }
                            .invokeOnCompletion { updated.complete(Unit) }
                    }
                    updated
                }
            }?.awaitAll()

    }

    override fun onReceive(context: Context, intent: Intent?) {
        // onReceive returns at once; goAsync keeps the broadcast, and so the process, alive until
        // the lookup and widget updates finish on their own coroutine.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO)
            .launch {
                checkLiveScoresAvailable(context)
            }
            .invokeOnCompletion { pendingResult.finish() }
    }
}
