/*
 * The content server's acknowledgement of a write.
 */
package com.ixmerex.fan.service.aws

data class AwsResponse(
    val data: Any?
)
