/*
 * Wraps a data object that starts empty, and names three string values a response can carry.
 */
package com.ixmerex.fan.app.account.model

class SnapSSOUserNextScreenResponse {

    var data:SnapSSOUserNextScreenResponseData = SnapSSOUserNextScreenResponseData()

    companion object {
        const val LOGIN = "login"
        const val CREATE_ACCOUNT = "createAccount"
        const val RESET_PASSWORD = "resetPassword"
    }
}
