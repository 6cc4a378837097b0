/*
 * Response body wrapping one required reminder, read and written by a Moshi-generated adapter.
 */
package io.getstream.chat.android.client.api2.model.response

import com.squareup.moshi.JsonClass
import io.getstream.chat.android.client.api2.model.dto.DownstreamReminderDto

@JsonClass(generateAdapter = true)
internal data class ReminderResponse(
    val reminder: DownstreamReminderDto,
)
