/*
 * Carries optional login details: a send-code flag, email, transports, code and challenge id.
 */
package com.ixmerex.fan.app.account.model

data class LoginMeta(
    var sendCode: Boolean? = null,
    var email: String? = null,
    var availableTransport: List<String>? = null,
    var verificationCode: String? = null,
    var challengeId: String? = null,
)
