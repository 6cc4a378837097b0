/*
 * Declares a class whose companion object has no members, so it adds no behaviour.
 */
package com.ixmerex.fan.app.utils

class SignInWithGoogleUtil {

    companion object {
    }

}
