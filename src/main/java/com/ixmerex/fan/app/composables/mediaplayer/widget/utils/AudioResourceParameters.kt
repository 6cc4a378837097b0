/*
 * Carries an AudioResource to a widget action callback as ActionParameters and back.
 */
package com.ixmerex.fan.app.composables.mediaplayer.widget.utils

import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource

private val audioResourceKey = ActionParameters.Key<AudioResource>("AUDIO_RESOURCE")

fun AudioResource.toParameters(): ActionParameters = actionParametersOf(audioResourceKey to this)

fun ActionParameters.toAudioResource(): AudioResource? = this[audioResourceKey]
