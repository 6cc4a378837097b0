/*
 * Confirmation record with an id, a type and attributes, where meta is the only field typed
 * non-null.
 */
package com.ixmerex.fan.app.account.model

data class ConfirmAccountData(
        val id: String?,
        val type: String?,
        val attributes: ConfirmAccountAttributes?,
        val meta: ConfirmAccountMeta
)
