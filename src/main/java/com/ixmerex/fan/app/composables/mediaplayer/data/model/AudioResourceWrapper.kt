package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.graphics.Bitmap

/**
 * Keeps a resource with an optional bitmap, which defaults to null.
 */
data class AudioResourceWrapper(
    val audioResource: AudioResource,
    val bitmap: Bitmap? = null
)
