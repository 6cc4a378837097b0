/*
 * Holds an error message that may be null.
 */
package com.ixmerex.fan.app.network

data class SnapErrorObject (
    val message: String?
)
