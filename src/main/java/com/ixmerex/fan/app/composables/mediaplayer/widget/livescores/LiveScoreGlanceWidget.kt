/*
 * Renders a Glance widget that shows a live score read from its own preferences state.
 * provideGlance reads the JSON list stored under the live-scoring key, turns it into EventsWrapper
 * objects with Gson, and passes the first entry to LiveScoreWidgetContent.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.livescores

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.LocalState
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import android.content.Context

class LiveScoreGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val state = LocalState.current
            // The cast holds because stateDefinition below makes the state a Preferences object.
            val preferences = state as Preferences
            val liveScoreListData = preferences[stringPreferencesKey("live_scoring_list_data")]
            // A missing or blank string skips parsing and yields an empty list.
            val liveScoreList: List<EventsWrapper> = if (liveScoreListData.isNullOrBlank().not()) {
                val gson = Gson()
                // TypeToken keeps the generic element type, so Gson builds EventsWrapper items
                // rather than untyped maps.
                val listType = object : TypeToken<List<EventsWrapper>>() {}.type
                gson.fromJson(liveScoreListData, listType)
            } else listOf()
            LiveScoreWidgetContent(liveScoreList.firstOrNull())
        }
    }

    override val stateDefinition: PreferencesGlanceStateDefinition = PreferencesGlanceStateDefinition
}
