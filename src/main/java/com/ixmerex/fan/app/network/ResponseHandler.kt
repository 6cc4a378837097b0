/*
 * Adds a success callback; contravariant T lets broader handlers serve narrower requests.
 */
package com.ixmerex.fan.app.network

interface ResponseHandler<in T> : BaseResponseHandler {
    fun onSuccess(response: T?, code: Int = 0)
}
