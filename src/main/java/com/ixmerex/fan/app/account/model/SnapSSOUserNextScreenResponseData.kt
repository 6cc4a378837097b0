/*
 * Mutable holder of two non-null strings, assigned after the no-argument constructor runs.
 */
package com.ixmerex.fan.app.account.model

class SnapSSOUserNextScreenResponseData() {
    var type: String = ""
    var authNextScreen: String = ""
}
