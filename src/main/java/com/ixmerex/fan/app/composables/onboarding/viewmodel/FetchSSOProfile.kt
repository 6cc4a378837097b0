/*
 * Ends an "sso user info" call: keeps the fetched user as the signed-in one and hands its profile
 * to callBack as a map (email, firstName, lastName, phoneNumber); a failed fetch hands an empty map.
 */
package com.ixmerex.fan.app.composables.onboarding.viewmodel

import android.content.Context
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.service.aws.AwsCallManager

class FetchSSOProfile(
    private val context: Context,
    private val callBack: (Map<String, String?>) -> Unit
) : AwsCallManager.CallManagerCallback {

    override fun onUpdate(message: String) {
    }

    override fun onSuccess() {
        val user = App.dataService().fetchSSOUserData()
        SnapAccountManager.getInstance(context)?.userData = user
        callBack(
            if (user == null) emptyMap() else mapOf(
                "email" to user.email,
                "firstName" to user.firstName,
                "lastName" to user.lastName,
                "phoneNumber" to user.phoneNumber
            )
        )
    }

    override fun onFailure(message: String) {
        callBack(emptyMap())
    }
}
