/*
 * Pairs an audio resource with an optional bitmap, which Gson serializes through
 * BitmapJsonAdapter.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter

data class AudioResourceWrapper(
    val audioResource: AudioResource,
    @JsonAdapter(BitmapJsonAdapter::class) val bitmap: Bitmap? = null
)
