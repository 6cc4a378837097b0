/*
 * Writes diagnostic lines about server traffic to the log.
 */
package com.ixmerex.fan.app.utils.diagnostics

import timber.log.Timber

object DiagnosticLogger {
    @JvmStatic
    fun log(message: String) {
        Timber.tag("Diagnostics").d(message)
    }
}
