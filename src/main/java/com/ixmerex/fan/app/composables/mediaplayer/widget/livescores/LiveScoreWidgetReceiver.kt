/*
 * Backs the live-score home-screen widget. updateContent writes the list of today's games as JSON
 * into every placed instance's Glance state and redraws it; placing the widget asks
 * LiveScoreUpdateReceiver for the first list, which then arms the next update.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.livescores

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.google.gson.Gson

class LiveScoreWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: LiveScoreGlanceWidget = LiveScoreGlanceWidget()

    companion object {
        suspend fun updateContent(context: Context, liveScoreList: List<EventsWrapper>) {
            val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(LiveScoreGlanceWidget::class.java)
            val gson = Gson()
            for (id in glanceIds) {
                updateAppWidgetState(context, PreferencesGlanceStateDefinition, id) { prefs ->
                    prefs.toMutablePreferences().apply {
                        this[stringPreferencesKey("live_scoring_list_data")] = gson.toJson(liveScoreList)
                    }
                }
                LiveScoreGlanceWidget().update(context, id)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        context.sendBroadcast(Intent(context, LiveScoreUpdateReceiver::class.java).setAction("com.ixmerex.fan.UPDATE_LIVE_WIDGET"))
    }
}
