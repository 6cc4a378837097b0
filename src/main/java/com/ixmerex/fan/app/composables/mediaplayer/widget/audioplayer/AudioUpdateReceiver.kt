/*
 * Alarm and placement target of the audio widget (action com.ixmerex.fan.UPDATE_AUDIO_WIDGET):
 * gets today's audio of the built-in school, hands it to every placed audio widget and arms the
 * next update.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.audioplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.composables.mediaplayer.data.manager.SchoolDataStoreFlowManager
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResourceWrapper
import com.ixmerex.fan.app.composables.mediaplayer.widget.utils.UpdateWidgetScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject

class AudioUpdateReceiver : BroadcastReceiver() {
    private val schoolDataManager: SchoolDataStoreFlowManager by inject(SchoolDataStoreFlowManager::class.java)

    override fun onReceive(context: Context, intent: Intent?) {
        CoroutineScope(Dispatchers.IO).launch {
            // A failed lookup shows the no-stream text; the next update is armed either way.
            val audio = try {
                (schoolDataManager.getAudioEvents(App.builtInAppId()).success as? List<*>)
                    ?.filterIsInstance<AudioResourceWrapper>()
            } catch (e: Exception) { null }

            AudioPlayerWidgetReceiver.updateContent(context, audio)

            UpdateWidgetScheduler.scheduleNext(context)
        }
    }
}
