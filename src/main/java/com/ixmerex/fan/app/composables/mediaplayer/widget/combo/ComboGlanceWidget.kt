/*
 * The combo home-screen widget: today's first live stream above the first live score, read from
 * the Glance state that ComboWidgetReceiver.updateContent writes (the same keys and JSON as the
 * audio and live-score widgets).
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.combo

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.data.model.EventsWrapper
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioPlayerWidgetContent
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actionNext
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actionPrev
import com.ixmerex.fan.app.composables.mediaplayer.widget.livescores.LiveScoreWidgetContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ComboGlanceWidget : GlanceAppWidget() {

    /**
     * With PreferencesGlanceStateDefinition, currentState is a Preferences map.
     * ComboWidgetReceiver.updateContent stores its string and boolean keys there.
     */
    override val stateDefinition = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val state = currentState<Preferences>()
            // A missing key gives an empty list. Before the first update, the audio part gets a
            // null wrapper and no score is shown.
            val audioList: List<AudioResourceWrapper> = fromJson(state[stringPreferencesKey("live_stream_list_data")])
            val liveScoreList: List<EventsWrapper> = fromJson(state[stringPreferencesKey("live_scoring_list_data")])
            Column {
                // Both boxes use defaultWeight, so when scores are shown each box takes half the
                // column. Without scores, the audio box fills it.
                Box(GlanceModifier.defaultWeight()) {
                    AudioPlayerWidgetContent(
                        hasLiveStream = state[booleanPreferencesKey("has_live_stream")] ?: false,
                        wrapper = audioList.firstOrNull(),
                        onNext = actionNext(context),
                        onPrev = actionPrev(context)
                    )
                }
                // The key must be exactly true. If it is missing or false, the score part is
                // hidden even when the list holds games.
                if (state[booleanPreferencesKey("has_live_scoring")] == true) {
                    Box(GlanceModifier.defaultWeight()) {
                        // Only the first game is shown. An empty list passes null.
                        LiveScoreWidgetContent(liveScoreList.firstOrNull())
                    }
                }
            }
        }
    }

    /**
     * Because T is reified, the TypeToken keeps the element type. Gson then builds
     * AudioResourceWrapper or EventsWrapper objects instead of maps, and EventsWrapper logos are
     * decoded through BitmapJsonAdapter. A null string gives an empty list.
     */
    private inline fun <reified T> fromJson(json: String?): List<T> =
        json?.let { Gson().fromJson<List<T>>(it, object : TypeToken<List<T>>() {}.type) } ?: emptyList()
}
