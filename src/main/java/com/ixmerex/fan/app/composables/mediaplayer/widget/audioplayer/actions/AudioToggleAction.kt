/*
 * The audio widget's play button. A stream other than the loaded one is loaded and played through
 * the player's view model, classified Live/Today/... as the player screen does; the loaded one
 * toggles play and pause like the screen's button (only while it is live). The widget's isPlaying
 * flag follows.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.actions

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioState
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer.AudioPlayerGlanceWidget
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.toAudioResource
import org.koin.java.KoinJavaComponent.inject

class AudioToggleAction : ActionCallback {
    private val audioPlayerViewModel: AudioPlayerViewModel by inject(AudioPlayerViewModel::class.java)

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val audioResource = parameters.toAudioResource() ?: return
        val viewModel = audioPlayerViewModel
        val wasPlaying = viewModel.isPlaying.value
        val loaded = viewModel.currentAudioResource.value?.mediaUrl == audioResource.mediaUrl && viewModel.isPlayerRunning.value
        val playing = if (loaded) {
            viewModel.playPause()
            wasPlaying != (viewModel.currentAudioResource.value?.state == AudioState.Live)
        } else {
            val state = viewModel.getAudioState(audioResource.audioStartTime, audioResource.audioEndTime)
            viewModel.setAudioResource(audioResource.copy(state = state), play = true)
            true
        }
        updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
            prefs.toMutablePreferences().apply { this[booleanPreferencesKey("isPlaying")] = playing }
        }
        AudioPlayerGlanceWidget().update(context, glanceId)
    }
}
