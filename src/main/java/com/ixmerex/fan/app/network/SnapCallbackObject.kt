/*
 * Pairs an untyped success payload with an optional error object.
 */
package com.ixmerex.fan.app.network

data class SnapCallbackObject (
    val success: Any?,
    val failure: SnapErrorObject?

)
