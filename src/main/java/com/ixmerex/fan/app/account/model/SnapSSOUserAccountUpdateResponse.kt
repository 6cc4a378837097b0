/*
 * Reply to an account update.
 */
package com.ixmerex.fan.app.account.model

data class SnapSSOUserAccountUpdateResponse(
    val status: Int?,
)
