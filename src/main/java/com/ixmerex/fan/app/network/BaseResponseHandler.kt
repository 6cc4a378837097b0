/*
 * Error callback shared by all response handlers, receiving a BaseError.
 */
package com.ixmerex.fan.app.network

interface BaseResponseHandler {
    fun onError(error: BaseError)
}
