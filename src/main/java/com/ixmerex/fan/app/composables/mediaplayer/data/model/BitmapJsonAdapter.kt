/*
 * Writes a Bitmap into the widgets' JSON state as Base64 PNG and reads it back, so a stored logo
 * is a picture again when the widget is drawn (nulls are left to Gson).
 */
package com.ixmerex.fan.app.composables.mediaplayer.data.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.ByteArrayOutputStream

class BitmapJsonAdapter : TypeAdapter<Bitmap>() {

    override fun write(out: JsonWriter, value: Bitmap) {
        val bytes = ByteArrayOutputStream().also { value.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        out.value(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    override fun read(reader: JsonReader): Bitmap? {
        val bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
