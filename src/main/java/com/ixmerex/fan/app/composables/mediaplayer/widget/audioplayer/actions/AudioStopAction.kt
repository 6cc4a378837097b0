/*
 * The audio widget's stop button: stops playback through the player's view model and clears the
 * widget's isPlaying flag.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actions

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioPlayerGlanceWidget
import org.koin.java.KoinJavaComponent.inject

class AudioStopAction : ActionCallback {
    /**
     * This is looked up through Koin the first time onAction reads it. It is not looked up when
     * the callback object is created.
     */
    private val audioPlayerViewModel: AudioPlayerViewModel by inject(AudioPlayerViewModel::class.java)

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // Playback stops first. The isPlaying flag is then written as false, and only then is the
        // widget redrawn, so the redraw reads the stopped state.
        audioPlayerViewModel.stop()
        updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
            prefs.toMutablePreferences().apply { this[booleanPreferencesKey("isPlaying")] = false }
        }
        // A fresh widget instance redraws only the tapped glanceId from its stored state. Other
        // placed audio widgets keep their own flag.
        AudioPlayerGlanceWidget().update(context, glanceId)
    }
}
