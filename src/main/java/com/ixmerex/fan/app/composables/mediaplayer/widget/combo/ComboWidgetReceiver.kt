/*
 * Pushes the latest live-stream and live-score lists into every placed combo widget. updateContent
 * looks up each widget id and writes both lists as JSON strings, plus two presence flags, into
 * that widget's preferences-backed Glance state. It then asks the widget to redraw, so its
 * composition reads the new values.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.combo

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.google.gson.Gson

class ComboWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: ComboGlanceWidget = ComboGlanceWidget()

    /** A placed widget asks for today's streams and scores at once; that update arms the next one. */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        context.sendBroadcast(Intent(context, ComboUpdateReceiver::class.java).setAction("com.ixmerex.fan.UPDATE_COMBO_WIDGET"))
    }

    companion object {
        suspend fun updateContent(
            context: Context,
            audioList: List<AudioResourceWrapper>?,
            liveScoreList: List<EventsWrapper>?
        ) {
            val manager = GlanceAppWidgetManager(context)
            // Returns an empty list when no combo widget is placed, so nothing is written or
            // redrawn.
            val glanceIds = manager.getGlanceIds(ComboGlanceWidget::class.java)
            val gson = Gson()
            glanceIds.forEach { glanceId ->
                updateAppWidgetState(
                    context = context,
                    glanceId = glanceId,
                    definition = PreferencesGlanceStateDefinition,
                    updateState =  {
                        it.toMutablePreferences().apply {
                            // Lists are stored as JSON strings because preferences hold only
                            // primitive values, and readers must use these same key strings.
                            this[stringPreferencesKey("live_stream_list_data")] = gson.toJson(audioList)
                            this[stringPreferencesKey("live_scoring_list_data")] = gson.toJson(liveScoreList)
                            // A null or empty list gives false; for example, an empty audioList
                            // sets has_live_stream to false while its JSON is still written.
                            this[booleanPreferencesKey("has_live_stream")] = audioList.isNullOrEmpty().not()
                            this[booleanPreferencesKey("has_live_scoring")] = liveScoreList.isNullOrEmpty().not()
                        }
                    }
                )

                // Runs only after the state write above has finished, so the redraw sees the new
                // values.
                ComboWidgetReceiver().glanceAppWidget.update(context, glanceId)
            }
        }
    }
}
