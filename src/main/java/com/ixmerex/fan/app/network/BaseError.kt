/*
 * Carries a failure's code, readable message and the underlying throwable.
 */
package com.ixmerex.fan.app.network

data class BaseError(
    val code: Int,
    val message: String,
    val throwable: Throwable,
)
