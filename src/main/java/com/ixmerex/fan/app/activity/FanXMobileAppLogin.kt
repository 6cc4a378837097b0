/*
 * Builds the Compose login flow: a coloured header bar above a navigation graph that starts at the
 * login intro. From there it branches to forgot-password, Google profile completion, a web login
 * on the accounts host, the legal pages and a HOME route whose only job is to finish the flow.
 * FanXMobileAppLogin creates the controller, hands it to a hosting LoginActivity and derives
 * fromProfile before delegating to FanXMobileAppLoginNavigation. Outcomes leave the graph through
 * the caller's callbacks or by starting OnboardingActivity. One remembered Google response is
 * shared by three destinations, while RewardsPersistence carries the guest flag and the typed
 * email between them.
 */
package com.ixmerex.fan.app.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.login.ui.LoginForgotPasswordScreen
import com.ixmerex.fan.app.composables.login.ui.LoginIntroScreen
import com.ixmerex.fan.app.composables.login.viewmodel.LoginForgotPasswordViewModel
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.ui.OnboardingWebView
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.composables.signInWithGoogle.ui.SignInWithGoogleEnterProfileDetails
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleViewModel
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView
import org.koin.java.KoinJavaComponent.inject

/**
 * Entry point that needs no controller from the caller; fromProfile is true when either
 * not-signed-in flag is set, so create=true, signIn=false still gives fromProfile=true.
 */
@Composable
fun FanXMobileAppLogin(
    loginSignInViewModel: LoginSignInViewModel,
    signInWithGoogleViewModel: SignInWithGoogleViewModel,
    googleVerificationViewModel: VerificationViewModel,
    verificationViewModel: VerificationViewModel,
    loginForgotPasswordViewModel: LoginForgotPasswordViewModel,
    viewModel: OnboardingActivityViewModel,
    snapAccountManager: SnapAccountManager,
    sharedPreferences: SharedPreferences,
    exit: () -> Unit,
    showTeams: () -> Unit,
    showVerify: () -> Unit,
    createAccountClicked: () -> Unit,
    doFromNotSignedInCreate: Boolean,
    doFromNotSignedInSignIn: Boolean,
) {
    // rememberNavController keeps the same controller, and so the back stack, across
    // recompositions of this function.
    val controller: NavHostController = rememberNavController()
    (LocalContext.current as? LoginActivity)?.navController = controller

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Empty 50dp bar in the primary colour that sits above whichever destination is showing.
        Box(
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth()
                .background(
                    colorResource(R.color.colorPrimary)
                )
        )
        FanXMobileAppLoginNavigation(
            loginSignInViewModel,
            signInWithGoogleViewModel,
            googleVerificationViewModel,
            verificationViewModel,
            loginForgotPasswordViewModel,
            controller,
            snapAccountManager,
            sharedPreferences,
            viewModel,
            exit,
            showTeams,
            showVerify,
            createAccountClicked,
            doFromNotSignedInCreate,
            doFromNotSignedInSignIn,
            doFromNotSignedInCreate || doFromNotSignedInSignIn,
        )
    }
}

/**
 * Declares every destination of the login graph and wires each screen's callbacks either to
 * further navigation or to the caller's lambdas.
 */
@Composable
fun FanXMobileAppLoginNavigation(
    loginSignInViewModel: LoginSignInViewModel,
    signInWithGoogleViewModel: SignInWithGoogleViewModel,
    googleVerificationViewModel: VerificationViewModel,
    verificationViewModel: VerificationViewModel,
    loginForgotPasswordViewModel: LoginForgotPasswordViewModel,
    navController: NavHostController,
    snapAccountManager: SnapAccountManager,
    sharedPreferences: SharedPreferences,
    viewModel: OnboardingActivityViewModel,
    exit: () -> Unit,
    showTeams: () -> Unit,
    showVerify: () -> Unit,
    createAccountClicked: () -> Unit,
    doFromNotSignedInCreate: Boolean,
    doFromNotSignedInSignIn: Boolean,
    fromProfile: Boolean,
) {
    val context = LocalContext.current
    // Koin's inject returns a lazy delegate, so RewardsPersistence is resolved on first read, not
    // when the composable is entered.
    val rewardsSettings by inject<RewardsPersistence>(RewardsPersistence::class.java)
    // Shared by the LOGIN, FORGOT_PASSWORD and GOOGLE_SIGN_IN destinations; remember keeps it
    // across recompositions but not across a configuration change.
    var googleData by remember {
        mutableStateOf<GoogleResponse?>(null)
    }
    // LOGIN is the start destination, so popping back from the web login or legal pages returns to
    // the intro screen.
    NavHost(navController = navController, startDestination = LoginScreenRoute.LOGIN.route) {
        composable(LoginScreenRoute.LOGIN.route) {
            LoginIntroScreen(
                viewModel = loginSignInViewModel,
                forgotPassWordClicked = {
                    navController.navigate(LoginScreenRoute.FORGOT_PASSWORD.route)
                },
                createAccountClicked = {
                    createAccountClicked.invoke()
                },
                loginSuccess = {
                    rewardsSettings.setGuestClicked(false)
                    if (snapAccountManager.isSkipOnboarding || doFromNotSignedInSignIn) {
                        // HOME draws nothing; its effect finishes the flow through exit.
                        navController.navigate(LoginScreenRoute.HOME.route)
                    } else {
                        // Hands the user to team selection instead of finishing, because
                        // onboarding is neither skipped nor requested to be bypassed.
                        showTeams.invoke()
                    }
                },
                showSnapDomainEmailLogin = { email ->
                    rewardsSettings.setEmail(email)
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(R.string.dialog_snapraise_redirect_message)
                    builder.setPositiveButton(R.string.ok) { dialog, which ->
                        dialog.dismiss()
                        // Navigation waits for the dialog's OK; the email stored just before is
                        // what the web login destination reads to build its URL.
                        navController.navigate(LoginScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route)
                    }
                    val dialog = builder.create()
                    dialog.show()
                },
                termsClicked = {
                    navController.navigate(LoginScreenRoute.TERMS_OF_SERVICE.route)
                },
                privacyClicked = {
                    navController.navigate(LoginScreenRoute.PRIVACY_POLICY.route)
                },
                guestClicked = {
                    snapAccountManager.setIsAGuestUser(true)
                    rewardsSettings.setGuestClicked(true)
                    showTeams.invoke()
                },
                fromRewards = false,
                onBack = {
                    if (fromProfile) {
                        // When opened from a not-signed-in entry point, back leaves the whole flow
                        // through the caller.
                        exit.invoke()
                    } else {
                        // Otherwise back navigates to LOGIN again, pushing a new entry instead of
                        // popping.
                        navController.navigate(LoginScreenRoute.LOGIN.route)
                    }
                },
                notConfirmed = {
                    showVerify.invoke()
                },
                resetPasswordNoConfirm = {
                    navController.navigate(LoginScreenRoute.FORGOT_PASSWORD.route)
                },
                inGuestMode = fromProfile,
                signInCompleteFromGoogle =  { data ->
                    googleData = data
                    signInWithGoogleViewModel.assignGoogleData(googleData)
                    googleVerificationViewModel.googleData = googleData
                    navController.navigate(LoginScreenRoute.GOOGLE_SIGN_IN.route)
                }
            )
        }
        // Hosts the accounts-host login page in a web view and, once it reports a login, fetches
        // the SSO profile to decide where to go.
        composable(LoginScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route) {
            // This app id logs in against the staging accounts host
            val url =
                if (App.builtInAppId().equals("AKTECHLIGHT", ignoreCase = true)) {
                    "https://accounts.staging.example/login?email=%s&consumer=sma"
                } else {
                    "https://accounts.example/login?email=%s&consumer=sma"
                }
            // Local to this destination, so it starts false each time the route is composed
            // afresh.
            var loading by remember {
                mutableStateOf(false)
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                OnboardingWebView(
                    url = url.replace("%s", Uri.encode(rewardsSettings.email)),
                    allowLogin = true,
                    profileData = snapAccountManager.userEnteredEmail,
                    onLoginClose = {
                        rewardsSettings.setEmail("")
                        navController.popBackStack()
                    },
                    onLoggedIn = {
                        loading = true
                        viewModel.fetchSSOProfile(context) { loggedIn ->
                            if (loggedIn.isNotEmpty()) {
                                // A successful SSO login is treated as a real account, so the
                                // guest flag is cleared as in the password login path.
                                rewardsSettings.setGuestClicked(false)
                                // Same routing rule as the password login success above.
                                if (snapAccountManager.isSkipOnboarding || doFromNotSignedInSignIn) {
                                    navController.navigate(LoginScreenRoute.HOME.route)
                                } else {
                                    // Onboarding runs in a separate activity opened straight at
                                    // team selection; this destination stays on the back stack.
                                    val intent =
                                        Intent(context, OnboardingActivity::class.java)
                                    intent.putExtra(OnboardingActivity.showTeams, true)
                                    context.startActivity(intent)
                                }
                            } else {
                                // An empty profile result counts as a failed login and returns to
                                // the intro screen.
                                navController.popBackStack()
                            }
                        }
                    }
                )
                // Drawn after the web view inside the same Box, so the half-transparent layer and
                // spinner cover it while the profile fetch runs.
                if (loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = .5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.snapSystemBlue600))
                    }
                }
            }
        }
        composable(LoginScreenRoute.GOOGLE_SIGN_IN.route) {
            // Pushed when googleData changes, because the forgot-password path only sets googleData
            // before navigating here. The view models never see that challenge-only response
            // unless it is assigned here.
            remember(googleData) {
                // Both view models need the same response: one drives profile entry, the other
                // verification.
                signInWithGoogleViewModel.assignGoogleData(googleData)
                googleVerificationViewModel.googleData = googleData
            }
            // Back navigates to LOGIN; completing the profile goes on to team selection.
            SignInWithGoogleEnterProfileDetails(
                viewModel = signInWithGoogleViewModel,
                googleVerificationViewModel,
                goBack = {
                    navController.navigate(LoginScreenRoute.LOGIN.route)
                },
                success = {
                    showTeams.invoke()
                })
        }
        // No UI of its own; composing this destination hands account creation straight to the
        // caller's callback.
        composable(LoginScreenRoute.CREATE_ACCOUNT.route) {
            createAccountClicked.invoke()
        }
        composable(LoginScreenRoute.FORGOT_PASSWORD.route) {
            // Set before the screen is drawn; on a Google auth error it builds a response carrying
            // only the challenge id and routes to Google profile completion.
            loginForgotPasswordViewModel.googleAuthError = { challengeId ->
                googleData = GoogleResponse("", "", "", "", "", "", challengeId)
                navController.navigate(LoginScreenRoute.GOOGLE_SIGN_IN.route)
            }
            // Prefilled with the email and code held by the account manager; true on completion
            // leads to team selection, false returns to LOGIN.
            LoginForgotPasswordScreen(
                viewModel = loginForgotPasswordViewModel,
                snapAccountManager.userEnteredEmail, snapAccountManager.code,
                verificationViewModel,
            ) { forgotPassWordDone ->
                if (forgotPassWordDone) {
                    showTeams.invoke()
                } else {
                    navController.navigate(LoginScreenRoute.LOGIN.route)
                }
            }
        }
        composable(LoginScreenRoute.HOME.route) {
            // Run once on arrival, not again when the destination recomposes on its way out.
            LaunchedEffect(Unit) {
            // Either not-signed-in entry point resets NavigationActivity's state through its
            // static instance, when one exists.
            if (doFromNotSignedInCreate || doFromNotSignedInSignIn) {
                NavigationActivity.INSTANCE?.resetAll()
            }
            // A guest who reaches HOME gets the welcome flag, keyed by a string resource, written
            // as true; apply saves it asynchronously.
            if (rewardsSettings.getGuestClicked()) {
                sharedPreferences.edit().putBoolean(ContextCompat.getString(context, R.string.welcome_viewed), true).apply()
            }
            // Called last so the reset and preference write happen before the flow closes.
            exit.invoke()
            }
        }
        composable(LoginScreenRoute.TERMS_OF_SERVICE.route) {
            // Legal pages load a fixed URL; their back action pops to the previous destination.
            FullScreenWebView("https://legal.example/disclosures/mobile-terms-conditions/") {
                navController.popBackStack()
            }
        }
        composable(LoginScreenRoute.PRIVACY_POLICY.route) {
            // Same pattern as the terms page, with the privacy policy URL.
            FullScreenWebView("https://legal.example/disclosures/mobile-privacy-policy/") {
                navController.popBackStack()
            }
        }
    }
}
