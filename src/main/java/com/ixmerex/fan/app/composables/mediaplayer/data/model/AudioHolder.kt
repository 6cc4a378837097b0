/*
 * Process-wide slot for the latest AudioResource; null until something assigns it.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

object AudioHolder {
    var latestAudioResource: AudioResource? = null
}
