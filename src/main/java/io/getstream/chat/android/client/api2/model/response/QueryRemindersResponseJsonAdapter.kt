/*
 * Converts QueryRemindersResponse to and from JSON with Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed options table and hands the value to a delegate
 * adapter taken from the Moshi instance at construction. It builds the response only after the
 * object closes, so keys may arrive in any order. toJson writes both keys in a fixed order through
 * the same delegates.
 */
package io.getstream.chat.android.client.api2.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.getstream.chat.android.client.api2.model.dto.DownstreamReminderDto

@OptIn(ExperimentalStdlibApi::class)
@Suppress("RedundantVisibilityModifier")
internal class QueryRemindersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<QueryRemindersResponse>() {
  /**
   * The order of names here fixes the branch numbers in fromJson: 0 is reminders and 1 is next.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reminders", "next")

  private val listOfDownstreamReminderDtoAdapter:
      JsonAdapter<List<DownstreamReminderDto>> = moshi.adapter(Types.newParameterizedType(List::class.java, DownstreamReminderDto::class.java), emptySet(), "reminders")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "next")

  public override fun fromJson(reader: JsonReader): QueryRemindersResponse {
    var reminders: List<DownstreamReminderDto>? = null
    var next: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for reminders fails at once, while a missing key is caught only after the
        // loop.
        0 -> reminders = listOfDownstreamReminderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reminders", "reminders", reader)
        1 -> next = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QueryRemindersResponse(
        reminders = reminders ?: throw Util.missingProperty("reminders", "reminders",
        reader),
        next = next,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: QueryRemindersResponse?) {
    // Null input is rejected, so callers that need null support wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reminders")
    listOfDownstreamReminderDtoAdapter.toJson(writer, value_.reminders)
    writer.name("next")
    nullableStringAdapter.toJson(writer, value_.next)
    writer.endObject()
  }

  /**
   * Capacity 44 matches the finished text: 21 + 22 + 1 characters.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("QueryRemindersResponse").append(')') }
}
