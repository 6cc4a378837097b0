/*
 * Runs the rewards opt-in flow as a Compose navigation graph that starts on the opt-in screen and
 * branches into sign-in, web sign-in, Google profile completion, account creation, verification,
 * password reset, rules and two legal web pages. Every destination's callbacks share the same
 * account manager, endpoint and AWS services, Google data store and one remembered Google-response
 * slot. RewardsPersistence carries the typed email from the start, dialog and reset steps into
 * later screens, and sign-in style completions clear guestClicked. Completed steps mostly navigate
 * forward to the opt-in route instead of popping, while the rules and legal pages pop themselves
 * off the stack.
 */
package com.ixmerex.fan.app.composables.rewards.ui

import android.app.AlertDialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentManager
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.activity.LoginScreenRoute
import com.ixmerex.fan.app.composables.login.ui.LoginForgotPasswordScreen
import com.ixmerex.fan.app.composables.login.ui.LoginIntroScreen
import com.ixmerex.fan.app.composables.login.viewmodel.LoginForgotPasswordViewModel
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.ui.OnboardingWebView
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountEnterInfoScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountStartScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountVerifyScreen
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountStartViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountVerifyViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.composables.rewards.viewmodel.RewardsOptInViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.ui.SignInWithGoogleEnterProfileDetails
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleViewModel
import com.ixmerex.fan.app.fragment.rewards.RewardsRulesAndRegulationsFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.widget.composeablewidgets.FragmentContainer
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import org.koin.java.KoinJavaComponent.inject

/**
 * Builds the whole graph; goBack is handed to several screens as their way out of the flow, and
 * rewardsHome is called only when the HOME route is composed.
 */
@Composable
fun RewardsOptInMainContent(
    viewModel: RewardsOptInViewModel,
    fragmentManager: FragmentManager,
    goBack: () -> Unit,
    rewardsHome: () -> Unit,
) {
    // Remembered, so the back stack survives recomposition; every navigate and popBackStack below
    // acts on this one controller.
    val navController = rememberNavController()

    // Read through the Lazy that Koin's inject returns, so the lookup runs on first use of
    // settings within a composition.
    val settings: RewardsPersistence by inject(RewardsPersistence::class.java)
    val context = LocalContext.current
    // Every view model below takes this with !!, so each destination that builds one needs
    // getInstance to return a non-null manager.
    val snapAccountManager = SnapAccountManager.getInstance(context)
    // Not wrapped in remember, so each recomposition builds new service objects; a remembered view
    // model keeps the instances from the composition that first created it.
    val endpointService = EndpointService(context)
    val callManager = AwsCallManager(context)

    // Remembered slot handing a Google result between destinations: the sign-in and
    // forgot-password callbacks write it, and the GOOGLE_SIGN_IN destination reads it.
    val googleResponse = remember { mutableStateOf<GoogleResponse?>(null) }
    // Passed to the sign-in, Google profile and Google verification view models.
    val googleDataStore = SignInWithGoogleDataStore()

    // The graph opens on the opt-in route, which is also where the sign-in, web sign-in, Google,
    // verify and successful reset paths land.
    NavHost(
        navController = navController,
        startDestination = RewardsOptInViewModel.RewardsRoute.OPT_IN.route
    ) {
        // Receives the controller so the opt-in screen can navigate to the other routes itself.
        composable(RewardsOptInViewModel.RewardsRoute.OPT_IN.route) {
            RewardsOptInScreen(
                navController,
                viewModel,
                goBack,
                rewardsHome,
            )
        }
        // Each destination keeps its view models while it is on the back stack.
        composable(RewardsOptInViewModel.RewardsRoute.SIGN_IN.route) {
            val loginViewModel = remember { LoginSignInViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
                googleDataStore,
            ) }
            // loginSuccess clears guestClicked, returns to opt-in, then asks the activity to reset
            // rewards. The `?.` makes the reset a no-op when NavigationActivity.INSTANCE is null.
            // googleResponse stores the Google result in remembered state before moving to the
            // Google profile-details route.
            LoginIntroScreen(
                loginViewModel,
                forgotPassWordClicked = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.FORGOT_PASSWORD.route)
                },
                createAccountClicked = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.CREATE_ACCOUNT_START.route)
                },
                loginSuccess = {
                    settings.guestClicked = false
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
                    NavigationActivity.INSTANCE?.resetRewards()
                },
                showSnapDomainEmailLogin = { email ->
                    settings.email = email
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(R.string.dialog_snapraise_redirect_message)

                    // On confirm, open the onboarding web view
                    builder.setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        // The dialog has only a positive button, so dismissing it any other way
                        // leaves the user on sign-in; settings.email is written before the dialog
                        // so the web view can prefill it.
                        navController.navigate(LoginScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route)
                    }

                    val alert = builder.create()
                    alert.show()
                },
                termsClicked = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.TERMS_AND_CONDITIONS.route)
                },
                privacyClicked = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.PRIVACY_POLICY.route)
                },
                {},
                true,
                onBack = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
                },
                notConfirmed = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.VERIFY.route)
                },
                resetPasswordNoConfirm = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.FORGOT_PASSWORD.route)
                },
                inGuestMode = false,
                signInCompleteFromGoogle = {
                    googleResponse.value = it

                    navController.navigate(RewardsOptInViewModel.RewardsRoute.GOOGLE_SIGN_IN.route)
                }
            )
        }
        // The web sign-in for the vendor's own email domain; the page stores the session and the
        // user, then the tab starts over at opt-in as after any sign-in.
        composable(LoginScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route) {
            OnboardingWebView(
                url = SnapAccountManager.accountsUrl() + "login?email=" + Uri.encode(settings.email) + "&consumer=sma",
                allowLogin = true,
                profileData = settings.email,
                onLoginClose = { navController.popBackStack() },
                onLoggedIn = {
                    settings.guestClicked = false
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
                    NavigationActivity.INSTANCE?.resetRewards()
                }
            )
        }
        // Reached from a Google sign-in on the sign-in screen or from a reset that reports a
        // Google auth challenge.
        composable(RewardsOptInViewModel.RewardsRoute.GOOGLE_SIGN_IN.route) {
            val signInWithGoogleViewModel = remember { SignInWithGoogleViewModel(
                snapAccountManager!!,
                callManager,
                googleDataStore,
            ) }
            val verificationViewModel = remember { VerificationViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
                VerificationViewModel.Companion.Source.GOOGLE_LOGIN,
                googleDataStore
            ) }
            // The Google response the sign-in (or the password reset) handed over.
            signInWithGoogleViewModel.assignGoogleData(googleResponse.value)
            // Runs on every recomposition of this destination, so both view models always get the
            // latest value in the remembered slot.
            verificationViewModel.googleData = googleResponse.value
            // The trailing lambda runs on completion and sends the user to opt-in; goBack leaves
            // the flow instead.
            SignInWithGoogleEnterProfileDetails(
                signInWithGoogleViewModel,
                verificationViewModel,
                goBack,
            ) {
                navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
            }
        }
        // Start of account creation; it navigates to the details step only through doNextStep,
        // after saveEmail has stored the address.
        composable(RewardsOptInViewModel.RewardsRoute.CREATE_ACCOUNT_START.route) {
            //Local view models
            val onboardingModel = remember { OnboardingCreateAccountStartViewModel(
                snapAccountManager!!,
                endpointService,
            ) }

            // The email entered is kept for the details step (settings) and the code step (the
            // account manager).
            SnapMobileAppOnboardingCreateAccountStartScreen(
                onboardingModel,
                alreadyHaveAccount = {
                    navController.navigate(
                        RewardsOptInViewModel.RewardsRoute.SIGN_IN.route
                    )
                },
                goBack = goBack,
                doNextStep = {
                    navController.navigate(
                        RewardsOptInViewModel.RewardsRoute.CREATE_ACCOUNT_ENTER_INFO.route
                    )
                },
                forgotPassword = {
                    navController.navigate(RewardsOptInViewModel.RewardsRoute.FORGOT_PASSWORD.route)
                },
                saveEmail = {
                    settings.email = it
                    snapAccountManager!!.userEnteredEmail = it
                },
            )
        }
        composable(RewardsOptInViewModel.RewardsRoute.CREATE_ACCOUNT_ENTER_INFO.route) {
            //Local view models
            val onboardingModel = remember { OnboardingCreateAccountEnterInfoViewModel(snapAccountManager!!) }
            // Read at composition time from the value saveEmail (or the sign-in dialog) wrote
            // earlier.
            val email = settings.email

            // A failed creation lands on opt-in rather than popping back to the start step.
            SnapMobileAppOnboardingCreateAccountEnterInfoScreen(
                onboardingModel,
                email,
                goBack,
                createAccountSuccess = { isSuccess ->
                    if (isSuccess)
                        navController.navigate(
                            RewardsOptInViewModel.RewardsRoute.VERIFY.route
                        )
                    else
                        navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
                }
            )
        }
        // Reached after a successful account creation and also from the sign-in screen's
        // notConfirmed callback.
        composable(RewardsOptInViewModel.RewardsRoute.VERIFY.route) {
            val onboardingModel = remember { OnboardingCreateAccountVerifyViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
            ) }
            // Tagged CREATE_ACCOUNT whichever of those two paths led here.
            val verificationModel = remember { VerificationViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
                VerificationViewModel.Companion.Source.CREATE_ACCOUNT
            ) }
            SnapMobileAppOnboardingCreateAccountVerifyScreen(
                onboardingModel,
                verificationModel,
                goBack = goBack,
            ) {
                // Verification finished: the user is treated as signed in for this flow, so the
                // guest flag is cleared first.
                settings.guestClicked = false

                // Loading is switched on now so the opt-in screen shows progress during the 2000
                // ms wait before the opt-in call.
                viewModel.updateLoading(true)
                // Opt in after a short delay on the main thread
                Handler.createAsync(Looper.getMainLooper()).postDelayed({
                    // Runs 2000 ms later on the main looper, after the navigation to opt-in below
                    // has already happened; it gets the controller and context captured here.
                    viewModel.optInForRewards(navController, context)
                }, 2000)

                // Runs immediately, before the delayed opt-in fires.
                navController.navigate(RewardsOptInViewModel.RewardsRoute.OPT_IN.route)
            }
        }
        // A new fragment instance is created on each composition; both its own close callback and
        // the container's callback pop this route.
        composable(RewardsOptInViewModel.RewardsRoute.RULES_AND_REGULATIONS.route) {
            val fragment = RewardsRulesAndRegulationsFragment.newInstance {
                navController.popBackStack()
            }

            // Full-size white backdrop behind the hosted fragment, aligned to the top start.
            Box(modifier =
            Modifier
                .fillMaxSize()
                .background(Color.White), contentAlignment = Alignment.TopStart) {
                // The fragment is hosted in the fragment manager passed into this composable.
                FragmentContainer(fragment!!, fragmentManager = fragmentManager, 1, {
                    navController.popBackStack()
                })
            }

        }
        composable(RewardsOptInViewModel.RewardsRoute.TERMS_AND_CONDITIONS.route) {
            // Closing the page pops back to whichever screen opened it, here the sign-in screen's
            // terms link.
            FullScreenWebView("https://www.vendor.example/disclosures/mobile-app-terms-conditions/") {
                navController.popBackStack()
            }
        }
        composable(RewardsOptInViewModel.RewardsRoute.PRIVACY_POLICY.route) {
            // Closing the page pops back to the sign-in screen's privacy link.
            FullScreenWebView("https://www.vendor.example/disclosures/mobile-app-privacy-policy/") {
                navController.popBackStack()
            }
        }
        // rewardsHome runs once on arrival.
        composable(RewardsOptInViewModel.RewardsRoute.HOME.route) {
            // Keyed on Unit, so it runs once each time this destination enters composition, not on
            // recompositions.
            LaunchedEffect(Unit) { rewardsHome() }
        }
        composable(RewardsOptInViewModel.RewardsRoute.FORGOT_PASSWORD.route) {
            // Opened from sign-in, from the account-start step and from a sign-in that needs a
            // password reset.
            val loginForgotPasswordViewModel = remember { LoginForgotPasswordViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
            ) }
            // Tagged FORGOT_PASSWORD so the verification view model knows which flow it serves.
            val verificationModel = remember { VerificationViewModel(
                snapAccountManager!!,
                endpointService,
                callManager,
                VerificationViewModel.Companion.Source.FORGOT_PASSWORD
            ) }
            // A reset that needs the Google profile step goes there with the challenge id only.
            loginForgotPasswordViewModel.googleAuthError = { challengeId ->
                googleResponse.value = GoogleResponse("", "", "", "", "", "", challengeId)
                navController.navigate(RewardsOptInViewModel.RewardsRoute.GOOGLE_SIGN_IN.route)
            }
            // Prefilled with the email kept in settings; success goes to opt-in, failure goes back
            // to sign-in.
            LoginForgotPasswordScreen(
                loginForgotPasswordViewModel,
                settings.email,
                "",
                verificationModel
            ) { isSuccess ->
                if (isSuccess)
                    navController.navigate(
                        RewardsOptInViewModel.RewardsRoute.OPT_IN.route
                    )
                else
                    navController.navigate(
                        RewardsOptInViewModel.RewardsRoute.SIGN_IN.route
                    )
            }
        }
    }
}
