/*
 * Renders a home-screen audio widget from values kept in the widget's preferences-backed Glance
 * state. On each composition it reads the stream flag, the selected index, a JSON list of streams
 * and the play flag, then pushes the play flag into the injected view model. It decodes the list
 * with Gson and passes the chosen stream and the skip actions to AudioPlayerWidgetContent. Any
 * code that writes this state must use exactly the key names and value types read here.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.LocalState
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent

/**
 * A Glance widget for displaying and controlling audio playback.
 *
 * This widget displays information about the current live stream being played and provides controls
 * for play/pause, next, and previous actions. It interacts with the [AudioPlayerViewModel] to manage
 * the state of playback and update the user interface accordingly.
 *
 * The widget uses the [LocalState] to retrieve the current playback state and live stream data from
 * the Glance state.
 */
class AudioPlayerGlanceWidget : GlanceAppWidget() {

    /**
     * The state definition used for this widget, based on the preferences stored in [PreferencesGlanceStateDefinition].
     */
    override val stateDefinition = PreferencesGlanceStateDefinition

    /**
     * The Koin-injected instance of [AudioPlayerViewModel], used to control the audio player's state.
     */
    val audioPlayerViewModel: AudioPlayerViewModel by KoinJavaComponent.inject(AudioPlayerViewModel::class.java)

    /**
     * Provides the content for the widget using data retrieved from [LocalState].
     *
     * This method is called when the widget needs to display content, and it fetches necessary data
     * from the Glance state (like current playing stream, live list, and playback status) to update
     * the UI.
     *
     * On each update, the widget interacts with the [AudioPlayerViewModel] to set the playback state.
     *
     * @param context The context of the application, used to build the skip actions.
     * @param id The unique identifier of the Glance widget instance.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The block below re-runs on each composition, so setPlayState is called every time the
        // state is read, not once per widget instance.
        provideContent {

            // Retrieve state from LocalState
            val state = currentState<Preferences>()
            // Missing keys fall back to defaults: no live stream, index 0 and not playing. The
            // list key has no default, and a null value is handled during decoding.
            val hasLiveStream = state[booleanPreferencesKey("has_live_stream")] ?: false
            val currentIndex = state[intPreferencesKey("current_index")] ?: 0
            val liveStreamListJson = state[stringPreferencesKey("live_stream_list_data")]
            val isPlaying = state[booleanPreferencesKey("isPlaying")] ?: false

            // Update the ViewModel with the current play state
            audioPlayerViewModel.setPlayState(isPlaying)

            // Deserialize the live stream list
            val liveStreamList: List<AudioResourceWrapper> = liveStreamListJson?.takeIf { it.isNotBlank() }?.let { json ->
                try {
                    // A null, blank or malformed JSON string always ends as an empty list, so a
                    // bad payload shows no stream instead of failing the widget.
                    Gson().fromJson(json, object : TypeToken<List<AudioResourceWrapper>>() {}.type)
                } catch (e: Exception) {
                    // Handle deserialization errors gracefully
                    emptyList()
                }
            } ?: emptyList()

            // The index is clamped into range, so with three streams an index of 5 becomes 2 and
            // an index of -1 becomes 0. The takeIf guard matters because an empty list has
            // lastIndex -1, and coerceIn(0, -1) throws. Next and previous are shown only with two
            // or more streams.
            AudioPlayerWidgetContent(
                hasLiveStream = hasLiveStream,
                wrapper = liveStreamList
                    .takeIf { liveStreamList.isNotEmpty() }
                    ?.getOrNull(index = currentIndex.coerceIn(minimumValue = 0, maximumValue = liveStreamList.lastIndex)),
                hasMultiple = liveStreamList.size > 1,
                onNext = actionNext(context),
                onPrev = actionPrev(context)
            )
        }
    }
}
