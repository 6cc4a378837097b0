/*
 * Result of a sign-in or sign-out with the accounts server: the tokens, or the server's error list
 * (both through onSuccess), or a message when the server could not be reached or understood.
 */
package com.ixmerex.fan.app.account.callbacks;

import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponse;
import com.ixmerex.fan.app.account.model.SnapSSOAuthenticationResponseErrors;

public interface SnapSSOAuthenticationCallback {
    void onSuccess(SnapSSOAuthenticationResponse response, SnapSSOAuthenticationResponseErrors errors);

    void onFailure(String message);
}
