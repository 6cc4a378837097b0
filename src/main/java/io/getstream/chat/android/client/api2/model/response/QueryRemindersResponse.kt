/*
 * Holds a reminders query response: a required reminder list and a nullable next string, decoded
 * by Moshi.
 */
package io.getstream.chat.android.client.api2.model.response

import com.squareup.moshi.JsonClass
import io.getstream.chat.android.client.api2.model.dto.DownstreamReminderDto

@JsonClass(generateAdapter = true)
internal data class QueryRemindersResponse(
    val reminders: List<DownstreamReminderDto>,
    val next: String?,
)
