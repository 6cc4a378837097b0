/*
 * Reads and writes ReminderResponse with Moshi's streaming API and hands the reminder object to an
 * adapter fetched from the Moshi instance at construction. fromJson scans the keys and keeps only
 * reminder, skipping any other name and its value. It requires the field to be both present and
 * non-null.
 */
package io.getstream.chat.android.client.api2.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.getstream.chat.android.client.api2.model.dto.DownstreamReminderDto

@OptIn(ExperimentalStdlibApi::class)
@Suppress("RedundantVisibilityModifier")
internal class ReminderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ReminderResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reminder")

  private val downstreamReminderDtoAdapter: JsonAdapter<DownstreamReminderDto> = moshi.adapter(DownstreamReminderDto::class.java, emptySet(), "reminder")

  public override fun fromJson(reader: JsonReader): ReminderResponse {
    var reminder: DownstreamReminderDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null value throws here, and an absent key throws after endObject, so the two cases
        // fail with different errors.
        0 -> reminder = downstreamReminderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reminder", "reminder", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ReminderResponse(
        reminder = reminder ?: throw Util.missingProperty("reminder", "reminder", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ReminderResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reminder")
    downstreamReminderDtoAdapter.toJson(writer, value_.reminder)
    writer.endObject()
  }

  /**
   * Capacity 38 matches the final string: 21 + 16 + 1 characters.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ReminderResponse").append(')') }
}
