/*
 * One of today's games as the live-score widgets keep it: the event as listed, its live state
 * (scores, clock, period, logos) and the home and away logo bitmaps.
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.graphics.Bitmap
import com.google.gson.annotations.JsonAdapter
import com.ixmerex.fan.model.realm.Game

data class EventsWrapper(
    val eventsResponseData: EventsResponseData,
    val game: Game?,
    @JsonAdapter(BitmapJsonAdapter::class) val homeBitmap: Bitmap?,
    @JsonAdapter(BitmapJsonAdapter::class) val awayBitmap: Bitmap?,
)
