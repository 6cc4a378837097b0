/*
 * Backs a Glance home-screen audio widget whose per-instance preferences hold a JSON list of audio
 * resources, a has-content flag and a current index. The companion's updateContent writes the list
 * and flag into every placed instance and redraws it, so it has to run before next/previous
 * buttons have anything to move through. onReceive handles those button intents on a background
 * coroutine, shifting the stored index within the list's bounds, pausing playback through the
 * injected view model and redrawing. Every other intent goes to the base Glance receiver.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class AudioPlayerWidgetReceiver() : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: AudioPlayerGlanceWidget = AudioPlayerGlanceWidget()
    companion object {
        suspend fun updateContent(context: Context, infoList: List<AudioResourceWrapper>?) {
            val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(AudioPlayerGlanceWidget::class.java)
            val gson = Gson()
            // Each placed widget has its own Glance id and state, so every instance is written and
            // then redrawn.
            for (id in glanceIds) {
                // Update Glance state data
                updateAppWidgetState(context, PreferencesGlanceStateDefinition, id) { prefs ->
                    prefs.toMutablePreferences().apply {
                        this[stringPreferencesKey("live_stream_list_data")] = gson.toJson(infoList)
                        // True only when the list is non-null and holds at least one item.
                        this[booleanPreferencesKey("has_live_stream")] = infoList.isNullOrEmpty().not()
                    }
                }
                // Then request widget update
                AudioPlayerWidgetReceiver().glanceAppWidget.update(context, id)
            }
        }
    }

    /**
     * Resolved lazily from Koin's global context on first access, so it needs no constructor
     * argument.
     */
    val audioPlayerViewModel: AudioPlayerViewModel by inject(AudioPlayerViewModel::class.java)

    /** A placed widget asks for today's streams at once; that update arms the next one. */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        context.sendBroadcast(Intent(context, AudioUpdateReceiver::class.java).setAction("com.ixmerex.fan.UPDATE_AUDIO_WIDGET"))
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.ixmerex.fan.WIDGET_NEXT", "com.ixmerex.fan.WIDGET_PREV" -> {
                // The work runs on the IO dispatcher, so onReceive returns before the state write
                // and redraw finish; goAsync keeps the broadcast alive until they do.
                val pendingResult = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    val glanceAppWidgetManager = GlanceAppWidgetManager(context)
                    val glanceIds = glanceAppWidgetManager.getGlanceIds(AudioPlayerGlanceWidget::class.java)
                    for (id in glanceIds) {
                        updateAppWidgetState(context, PreferencesGlanceStateDefinition, id) { prefs ->
                            val updatedPrefs = prefs.toMutablePreferences()
                            // A missing key becomes an empty string and then an empty list.
                            val jsonList = prefs[stringPreferencesKey("live_stream_list_data")] ?: ""
                            val streamList: List<AudioResourceWrapper> =
                                if (jsonList.isNotBlank()) {
                                    val gson = Gson()
                                    val listType = object : TypeToken<List<AudioResourceWrapper>>() {}.type
                                    gson.fromJson(jsonList, listType)
                                } else emptyList()
                            // For three items maxIndex is 2, so NEXT from 2 stays at 2 and PREV
                            // from 0 stays at 0. An empty list gives 0, which pins the index at 0.
                            val maxIndex = (streamList.size - 1).coerceAtLeast(0)
                            // With no stored index, navigation starts from the first item.
                            val current =
                                prefs[intPreferencesKey("current_index")]
                                    ?: 0
                            val newIndex =
                                when (intent.action) {
                                    "com.ixmerex.fan.WIDGET_PREV" -> (current - 1).coerceAtLeast(0)
                                    "com.ixmerex.fan.WIDGET_NEXT" -> (current + 1).coerceAtMost(maxIndex)
                                    else -> current
                                }
                            // Only the index changes, and the stored list and flag are carried
                            // over unchanged.
                            updatedPrefs[intPreferencesKey("current_index")] = newIndex
                            updatedPrefs
                        }
                        // Navigating in either direction pauses playback, once for each widget
                        // instance.
                        audioPlayerViewModel.setPlayState(false)
                        glanceAppWidget.update(context, id)
                    }
                }.invokeOnCompletion { pendingResult.finish() }
            }
            else -> {
                // Intents other than the two button actions, including the system's widget update
                // broadcasts, are left to Glance's own handling.
                super.onReceive(context, intent)
            }
        }
    }
}
