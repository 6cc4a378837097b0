/*
 * Metadata for a confirmation record, and it carries only a nullable state string.
 */
package com.ixmerex.fan.app.account.model

data class ConfirmAccountMeta(
        val state: String?
)
