/*
 * Top-level wrapper around the account confirmation data, which may be null.
 */
package com.ixmerex.fan.app.account.model

data class ConfirmAccountBody (
    val data: ConfirmAccountData?)
