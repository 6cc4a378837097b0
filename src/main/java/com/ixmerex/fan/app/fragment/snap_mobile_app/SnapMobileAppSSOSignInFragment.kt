/*
 * Builds the login UI for a single sign-on flow as a Compose view whose content switches between
 * the intro login screen and a Google profile-details screen. A single remembered boolean state
 * picks the screen. The intro's Google callback stores the Google data in two view models and then
 * sets the flag to true. The details screen's dismiss sets it back to false. All three view models
 * share one SignInWithGoogleDataStore instance and one set of account, endpoint and AWS helpers. A
 * successful verification or a skipped login marks the user as a guest. The host activity then
 * ends the flow if it is a LoginActivity; otherwise a NavigationActivity host removes
 * this fragment.
 */
package com.ixmerex.fan.app.fragment.snap_mobile_app

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.LoginActivity
import com.ixmerex.fan.app.composables.login.ui.LoginIntroScreen
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.ui.SignInWithGoogleEnterProfileDetails
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleViewModel
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager

/**
 * This fragment shows the same intro login, but is slightly configured to be used from an SSO login
 */
class SnapMobileAppSSOSignInFragment : Fragment() {

    companion object {
        /**
         * Argument key: whether to open the Google profile details screen first
         */
        const val TO_GOOGLE_PROFILE = "to_google"

        /**
         * String key to challenge id to pass in arguments [bundle] if any
         */
        const val CHALLENGE_ID: String = "challenge_id"
    }

    /**
     * Reads the arguments, builds every collaborator once per view creation and returns a
     * ComposeView. Its content is recomposed whenever the screen flag changes.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The value is null when the fragment has no arguments and false when the key is absent.
        // Either way the intro screen is shown first, because only true selects the
        // profile-details branch.
        val toGoogleProfile = arguments?.getBoolean(TO_GOOGLE_PROFILE, false)
        val challengeId = arguments?.getString(CHALLENGE_ID)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity as Context)
        var googleResponse = challengeId?.let {
            GoogleResponse("", "", "", "", "", "", it)
        }
        // This one data store instance goes to all three view models below, so they all work
        // against the same store.
        val signInWithGoogleDataStore = SignInWithGoogleDataStore()

        // The three helpers below are built once here and reused by every view model. The !! on
        // first use throws if getInstance returns null.
        val snapAccountManager = SnapAccountManager.getInstance(context)
        val endpointService = EndpointService(context)
        val awsCallManager = AwsCallManager(context)
        val viewModel = LoginSignInViewModel(
            snapAccountManager!!,
            endpointService,
            awsCallManager,
            signInWithGoogleDataStore
        )

        val signInWithGoogleViewModel = SignInWithGoogleViewModel(
            snapAccountManager,
            awsCallManager,
            signInWithGoogleDataStore
        )

        val verificationViewModel = VerificationViewModel(
            snapAccountManager,
            endpointService,
            awsCallManager,
            VerificationViewModel.Companion.Source.GOOGLE_LOGIN,
            signInWithGoogleDataStore
        )
        // A challenge id in the arguments reaches the details screen the way the intro's Google
        // callback hands its response on.
        signInWithGoogleViewModel.assignGoogleData(googleResponse)
        verificationViewModel.googleData = googleResponse

        // requireContext throws if the fragment is not attached. At this point in onCreateView it
        // is attached.
        return ComposeView(requireContext()).apply {
            setContent {
                // remember keeps the state across recompositions, so the argument value only seeds
                // the first composition. Later changes come from the dismiss and Google callbacks.
                val showGoogleProfile = remember { mutableStateOf(toGoogleProfile) }
                // A Boolean? subject sends both false and null to the else branch.
                when(showGoogleProfile.value) {
                    true -> {
                        // Remembered so the same lambda instance is passed to the details screen
                        // on every recomposition. Setting false recomposes into the intro screen.
                        val onDismiss = remember { { showGoogleProfile.value = false } }

                        SignInWithGoogleEnterProfileDetails(
                            viewModel = signInWithGoogleViewModel,
                            verificationViewModel = verificationViewModel,
                            goBack = onDismiss,
                            success = {
                                snapAccountManager.setIsAGuestUser(true)

                                if (activity is LoginActivity) {
                                    (activity as LoginActivity?)?.endTextOnClick()
                                } else {
                                    (activity as NavigationActivity?)?.removeMe(this@SnapMobileAppSSOSignInFragment)
                                }
                            },
                        )
                    }
                    else -> {
                        // Keyed on the fragment, so the lambda is rebuilt only if the fragment
                        // instance changes. It reads activity when clicked, so a null activity
                        // makes the call a no-op.
                        val onForgotPasswordClick: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            {
                                (activity as? LoginActivity)?.showForgotPassword()
                            }
                        }
                        val onCreateAccountClick: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            {
                                (activity as? LoginActivity)?.showCreateAccount()
                            }
                        }
                        // Not remembered, so a new lambda is built on each recomposition of this
                        // branch. The guest flag is set before either host route runs.
                        val skipLogin: () -> Unit = {
                            snapAccountManager.setIsAGuestUser(true)

                            if (activity is LoginActivity) {
                                // The welcome-viewed flag is written only on the login-activity
                                // route. The navigation route skips it.
                                val editor = sharedPref.edit()
                                editor.putBoolean(
                                    this@apply.resources.getString(R.string.welcome_viewed),
                                    true
                                )
                                // commit writes synchronously, so the flag is stored before
                                // endTextOnClick ends the login flow.
                                editor.commit()

                                (activity as LoginActivity?)?.endTextOnClick()
                            } else {
                                (activity as NavigationActivity?)?.removeMe(this@SnapMobileAppSSOSignInFragment)
                            }
                        }
                        // Takes the email the intro screen supplies and shows a message dialog.
                        // Only pressing the positive button forwards that email to the activity's
                        // domain login. Dismissing the dialog any other way does nothing more.
                        val showSnapDomainLogin = remember (this@SnapMobileAppSSOSignInFragment) {
                            { email: String ->
                                val dialog = AlertDialog.Builder(activity)

                                dialog.setMessage(R.string.dialog_snapraise_redirect_message)
                                // The lambda's dialog parameter shadows the outer builder and
                                // refers to the shown dialog interface.
                                dialog.setPositiveButton(R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                    (activity as? LoginActivity)?.showSnapDomainLogin(
                                        email
                                    )
                                }

                                val alertDialog = dialog.create()
                                alertDialog.show()

                            }
                        }
                        val onTermsOfServiceClick: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            {
                                (activity as? LoginActivity)?.doTermsOfService()
                            }
                        }
                        val onPrivacyPolicyClick: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            { (activity as? LoginActivity)?.doPrivacyPolicy() }
                        }
                        val onVerificationRequired: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            { (activity as? LoginActivity)?.doVerifyAccount() }
                        }
                        val onForgotPassword: () -> Unit = remember (this@SnapMobileAppSSOSignInFragment) {
                            { (activity as? LoginActivity)?.showForgotPassword() }
                        }
                        // Passed to the intro screen as signInCompleteFromGoogle. Both view models
                        // receive the data before the flag flips, so the profile-details screen has it
                        // on its first composition. A null response is forwarded unchanged and
                        // still switches screens.
                        val onSignInWithGoogle = { data: GoogleResponse? ->
                            googleResponse = data
                            signInWithGoogleViewModel.assignGoogleData(data)
                            verificationViewModel.googleData = googleResponse
                            showGoogleProfile.value = true
                        }

                        // inGuestMode is false and no back action is given, so the intro screen
                        // gets only the handlers defined above.
                        LoginIntroScreen(
                            viewModel = viewModel,
                            forgotPassWordClicked = onForgotPasswordClick,
                            createAccountClicked = onCreateAccountClick,
                            loginSuccess = skipLogin,
                            showSnapDomainEmailLogin = showSnapDomainLogin,
                            termsClicked = onTermsOfServiceClick,
                            privacyClicked = onPrivacyPolicyClick,
                            guestClicked = skipLogin,
                            fromRewards = false,
                            onBack = null,
                            notConfirmed = onVerificationRequired,
                            resetPasswordNoConfirm = onForgotPassword,
                            inGuestMode = false,
                            signInCompleteFromGoogle = onSignInWithGoogle
                        )
                    }
                }
            }
        }
    }
}
