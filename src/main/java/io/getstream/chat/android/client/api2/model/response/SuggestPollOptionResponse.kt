/*
 * Holds a poll option suggestion response: a required duration string and option, with a
 * Moshi-generated adapter.
 */
package io.getstream.chat.android.client.api2.model.response

import com.squareup.moshi.JsonClass
import io.getstream.chat.android.client.api2.model.dto.DownstreamOptionDto

@JsonClass(generateAdapter = true)
internal data class SuggestPollOptionResponse(
    val duration: String,
    val poll_option: DownstreamOptionDto,
)
