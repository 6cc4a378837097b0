/*
 * Renders a Compose sign-in screen with email and password fields, optional Google sign-in,
 * create-account and guest options, terms and privacy links, a loading overlay and the error,
 * not-migrated and first-time dialogs. Data comes from LoginSignInViewModel as flows collected
 * with collectAsState. Short-lived UI flags live in remembered MutableStates that are shared with
 * the email and password field sections. The sign-in button reads submitValid when tapped: if it
 * is set, control passes to viewModel.login with callbacks that navigate or raise the not-migrated
 * dialog, and otherwise the button sets the invalid-email and invalid-password flags itself.
 * Everything sits in one Box, so the overlay and dialogs declared after the form draw above it.
 */
package com.ixmerex.fan.app.composables.login.ui

import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.model.GoogleResponse
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.widget.composeablewidgets.CustomAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.LoginAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * Matches the whole string against Android's Patterns.EMAIL_ADDRESS, so surrounding spaces make
 * matches() fail; the sign-in button trims before calling. An empty string returns false.
 */
fun isValidEmail(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * Navigation outcomes such as success, not confirmed, reset without confirmation, Google profile
 * challenge, terms, privacy, guest, create account and forgot password all leave the screen only
 * through these callback parameters. onBack is nullable and defaults to an empty lambda, and
 * fromRewards defaults to false.
 */
@Composable
fun LoginIntroScreen(
    viewModel: LoginSignInViewModel,
    forgotPassWordClicked: () -> Unit,
    createAccountClicked: () -> Unit,
    loginSuccess: () -> Unit,
    showSnapDomainEmailLogin: (String) -> Unit,
    termsClicked: () -> Unit,
    privacyClicked: () -> Unit,
    guestClicked: () -> Unit,
    fromRewards: Boolean = false,
    onBack: (() -> Unit)? = {  },
    notConfirmed: () -> Unit,
    resetPasswordNoConfirm: () -> Unit,
    inGuestMode: Boolean,
    signInCompleteFromGoogle: (GoogleResponse?) -> Unit,
) {
    // Kept as State holders rather than delegated values so the same objects can go to the field
    // sections and be read as .value inside onClick, which returns the text current at the moment
    // of the tap.
    val email = viewModel.email.collectAsState()
    val password = viewModel.password.collectAsState()
    // loading drives the dimmed overlay near the end of the Box; a non-null error shows
    // ErrorAlertDialog until updateError(null) is called from its dismiss.
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()

    // Both start false and are written in this file only by the sign-in button's fallback path.
    // invalidEmail goes to both field sections and invalidPassword only to the password section.
    val invalidEmail = remember { mutableStateOf(false) }
    val invalidPassword = remember { mutableStateOf(false) }
    // emailError and passwordError start true. The field sections get the states themselves, so
    // their writes reach this screen.
    val emailError = remember { mutableStateOf(true) }
    var passwordError by remember { mutableStateOf(true) }
    // Read by the sign-in button but never written in this file; it is handed to both field
    // sections, so whether a tap calls login depends on what they store in it. It starts false, so
    // a tap before any such write runs the local validation instead.
    val submitValid = remember { mutableStateOf(false) }

    // Raised by the notMigrated callback given to viewModel.login and cleared by the migration
    // dialog's dismiss; while true, CustomAlertDialog is shown. The password section also receives
    // this holder.
    val notMigrated = remember { mutableStateOf(false) }

    // Remembered so the form column's scroll offset survives recomposition.
    val scrollState = rememberScrollState()

    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    // firstTime gates the intro LoginAlertDialog. school supplies the logo URL, store name and
    // light-version flag. Whether rewardsConfiguration is null picks the intro dialog's wording
    // and confirm action.
    val firstTime by viewModel.firstTime.collectAsState()
    val school by viewModel.school.collectAsState()
    val rewardsConfiguration by viewModel.rewards.collectAsState()

    // The best contrasting color is picked against primary_color. It is used for the sign-in
    // button text, which sits on that color.
    val contrastingColor = DynamicColorUtil.BestContrastingColor(ContextCompat.getColor(context, R.color.primary_color))


    // Case-sensitive exact match on the APP_ID resource: "FANXLIGHT" shows the Google option and
    // "fanxlight" does not. The first-time dialog's fallback check further down ignores case
    // instead.
    val showSignInGoogle = stringResource(id = R.string.APP_ID).equals("AKTECHLIGHT") || stringResource(id = R.string.APP_ID).equals("FANXLIGHT")

    // When true, the non-light layout leaves out the guest option.
    val inGuestModeAndInTheApp = viewModel.isInGuestModeAndInTheApp(inGuestMode)

    // Title is empty, and the back action calls onBack only when it is non-null. The boolean
    // argument is true whenever the screen is opened from rewards or in guest mode.
    ScreenWithTopToolbar(
        "",
        { onBack?.invoke() },
        fromRewards || inGuestMode,
        content = { p ->
            // Full-screen container
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart // Align content to the top start
            ) {
                // Team logo header
                if(!context.resources.getBoolean(R.bool.isFanxLight)) {
                    // Fixed 200dp header for non-light builds. The image keeps 16dp top and 24dp
                    // bottom padding, so its content ends at 176dp; the form column below starts
                    // at 160dp padding plus its 16dp spacer, which is also 176dp, so the form
                    // begins right under the image.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Null when school, its logo image or the URL is missing. The 200dp header
                        // box is still laid out then, but the column's top padding drops to 0, so
                        // the form draws over that area.
                        val icon = school?.teamsLogoImage?.url

                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(icon)
                                .crossfade(true)
                                .build(),
                            contentDescription = "Logo",
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(top = 16.dp, bottom = 24.dp)
                                .wrapContentWidth(Alignment.CenterHorizontally),
                            contentScale = ContentScale.FillHeight
                        )
                    }
                }
                // Top padding is 160dp only for non-light builds with a logo URL, and 0 otherwise.
                // For example, a non-light build with a null URL starts the form at the top of the
                // Box.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(
                            start = 16.dp,
                            top = (if(!context.resources.getBoolean(R.bool.isFanxLight)) {
                                if (school?.teamsLogoImage?.url != null) {
                                    160
                                } else {
                                    0
                                }
                            } else {
                                0
                            }).dp,
                            end = 16.dp,
                            bottom = 0.dp
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This 16dp spacer is part of the 176dp offset that places the form below the
                    // header image.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Image Section
                    if(context.resources.getBoolean(R.bool.isFanxLight)) {
                        // Light builds show a fixed 100dp bundled logo inside the scrolling column
                        // instead of the remote team logo header.
                        Image(
                            painter = painterResource(id = R.drawable.snaplogo),
                            contentDescription = "Logo",
                            modifier = Modifier.size(100.dp)
                        )
                    }

                    // White welcome block: a 24sp heading and a 16sp sign-in line, each preceded
                    // by a 16dp spacer, with one more 16dp spacer after.
                    Column(
                        modifier = Modifier.background(color = Color.White).fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Spacer(modifier = Modifier.height(16.dp))

                        // Section Heading
                        Text(
                            text = stringResource(id = R.string.welcome_by_itself),
                            color = Color.Black,
                            fontSize = 24.sp,
                        )

                        // Sign-In Infomation
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(id = R.string.snap_mobile_sign_in),
                            color = Color.Black,
                            fontSize = 16.sp,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Email Header
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = Color.White)
                            .padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(id = R.string.email),
                            color = Color.Black,
                            fontSize = 14.sp,
                        )
                    }

                    // Input Email Address
                    RoundedSectionCard(
                        borderColor = colorResource(R.color.snapSystemGrey800),
                    ) {
                        // The section gets the flags' states, so its writes change the flags here.
                        LoginIntroEmailField(email, viewModel, showSnapDomainEmailLogin, emailError, submitValid, invalidEmail, focusManager)(this)}

                    Spacer(modifier = Modifier.height(24.dp))

                    // Input Password
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(id = R.string.rewards_password_required),
                            color = Color.Black,
                            fontSize = 14.sp,
                        )
                    }

                    RoundedSectionCard(
                        borderColor = colorResource(R.color.snapSystemGrey800),
                    ) {
                        // The password section receives the login callbacks plus the same
                        // submitValid, notMigrated, email and invalidEmail holders used elsewhere
                        // here, so any writes it makes reach the sign-in button and the migration
                        // dialog.
                        LoginIntroPasswordField(password, viewModel, invalidPassword, context, loginSuccess, notConfirmed, submitValid, notMigrated, forgotPassWordClicked, email, invalidEmail)(this)}
                    // In light builds the two 24dp spacers add up to 48dp between the password
                    // card and the sign-in button, and the forgot-password link moves below the
                    // button. Non-light builds put the link in a row between them instead.
                    if(context.resources.getBoolean(R.bool.isFanxLight)) {
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                    if(!context.resources.getBoolean(R.bool.isFanxLight)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Label is a literal rather than a string resource; the light-build
                            // link below uses the same text.
                            TextButton(onClick = forgotPassWordClicked) {
                                Text("Forgot Password?")
                            }
                        }
                    }
                    if(context.resources.getBoolean(R.bool.isFanxLight)) {
                        Spacer(modifier = Modifier.height(24.dp))
                    }

                    // Main sign in button
                    SolidButton(
                        stringResource(id = R.string.sign_in_lowercase),
                        colorResource(R.color.primary_color), // Container Color
                        textColor = Color(contrastingColor),
                        enabled = true,
                        onClick = {
                            if (submitValid.value) {
                                // Reached only when submitValid is true. The notMigrated callback
                                // raises the local flag that shows the migration dialog. Success,
                                // reset-without-confirmation and not-confirmed outcomes go
                                // straight to the caller's lambdas.
                                viewModel.login(
                                    context,
                                    loginSuccess,
                                    notMigrated = {
                                        notMigrated.value = true
                                    },
                                    resetPasswordNoConfirm = resetPasswordNoConfirm,
                                    notConfirmed = {notConfirmed()}
                                )
                            } else {
                                invalidEmail.value = !isValidEmail(email.value.trim())
                                invalidPassword.value = password.value.trim().isEmpty()
                            }
                        }
                    )
                    // Light layout: forgot-password link under the sign-in button, an optional
                    // prompt, then create account.
                    if(context.resources.getBoolean(R.bool.isFanxLight)) {
                        Spacer(modifier = Modifier.height(8.dp))
                        TextButton(onClick = forgotPassWordClicked) {
                            Text("Forgot Password?")
                        }

                        Spacer(modifier = Modifier.weight(1f))
                        // Not shown when the screen is opened from rewards.
                        if(!fromRewards) {
                            if(context.resources.getBoolean(R.bool.isFanxLight)){
                                Text(
                                    text = stringResource(id = R.string.snap_sso_new_to_snap),
                                    color = Color.Black,
                                )
                            }
                            else if (!inGuestModeAndInTheApp) {
                                Text(
                                    text = stringResource(id = R.string.no_thanks_guest_description),
                                    color = colorResource(id = R.color.snapSystemBlue600),
                                    modifier = Modifier
                                        .padding(bottom = 24.dp)
                                        .clickable { guestClicked() },
                                )
                            }
                        }


                        Spacer(modifier = Modifier.height(16.dp))

                        // Create Account
                        OutlineButton(
                            text = stringResource(id = R.string.sso_create_account),
                            borderColor = colorResource(R.color.colorPrimary),
                            textColor = colorResource(id = R.color.snapSystemGrey800),
                            enabled = true,
                            onClick = { createAccountClicked() }
                        )
                    }else{
                        // Non-light layout: create account directly under sign-in, followed by the
                        // guest option.
                        Spacer(modifier = Modifier.height(16.dp))

                        // Create Account
                        OutlineButton(
                            text = stringResource(id = R.string.sso_create_account),
                            borderColor = colorResource(R.color.colorPrimary),
                            textColor = colorResource(id = R.color.snapSystemGrey800),
                            enabled = true,
                            onClick = { createAccountClicked() }
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Hidden when the view model reports guest mode while in the app;
                        // otherwise tapping the text calls guestClicked.
                        if(!inGuestModeAndInTheApp) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                var guestOptionText = stringResource(id = R.string.no_thanks_guest_description)

                                Text(
                                    text = guestOptionText,
                                    color = colorResource(id = R.color.snapSystemBlue600),
                                    modifier = Modifier.clickable {
                                        guestClicked()
                                    }
                                )
                            }
                        }
                        Spacer(modifier = Modifier.weight(1f))
                    }


                    // Sign in with Google
                    if (showSignInGoogle) {
                        Spacer(modifier = Modifier.height(12.dp))
                        // The Box centers both the divider and the "or" label on top of it. The
                        // label's white background and 2dp padding hide the line behind the text.
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            HorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                thickness = 1.dp,
                                color = colorResource(R.color.snapSystemGrey800)
                            )

                            Text(
                                text = stringResource(id = R.string.or),
                                color = colorResource(R.color.snapSystemGrey800),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                modifier = Modifier
                                    .padding(2.dp)
                                    .height(16.dp)
                                    .background(Color.White)
                            )
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            OutlineButton(
                                text = stringResource(id = R.string.sign_in_with_google),
                                borderColor = colorResource(R.color.colorPrimary),
                                textColor = colorResource(id = R.color.snapSystemGrey800),
                                enabled = true,
                                icon = R.drawable.signinwithgoogle,
                                onClick = {
                                    viewModel.googleSignIn(context, { result, googleResponse ->
                                            if (result.equals(LoginSignInViewModel.GOOGLE_SIGN_IN_CONTINUE_TO_ONBOARDING, true)) {
                                                loginSuccess()
                                            } else if (result.equals(LoginSignInViewModel.GOOGLE_SIGN_IN_DO_PROFILE_CHALLENGE, true)) {
                                                signInCompleteFromGoogle(googleResponse)
                                            }
                                    })
                                }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))
                    // Terms of Service and Privacy Policy
                    val termsText = buildAnnotatedString {
                        append(stringResource(id = R.string.terms_string_1) + " ")
                        pushStringAnnotation(tag = "TERMS", annotation = "terms")
                        withStyle(style = SpanStyle(color = colorResource(id = R.color.snapSystemBlue600))) {
                            append(stringResource(id = R.string.terms_string_2))
                        }
                        pop()
                        append(" " + stringResource(id = R.string.terms_string_3) + " ")
                        pushStringAnnotation(tag = "PRIVACY", annotation = "privacy")
                        withStyle(style = SpanStyle(color = colorResource(id = R.color.snapSystemBlue600))) {
                            append(stringResource(id = R.string.terms_string_4))
                        }
                        pop()
                    }
                    // Centered 12sp black body style shared by the whole terms text; the link
                    // spans only override the color.
                    val textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = Color.Black,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )

                    // getStringAnnotations(tag, offset, offset) returns annotations with that tag
                    // whose range covers the tapped offset. The tags here come from string
                    // resources, so a tap reaches termsClicked or privacyClicked only if those
                    // resources equal TERMS and PRIVACY. The spans do not overlap, so at most one
                    // callback runs per tap, and taps on plain text do nothing.
                    ClickableText(
                        text = termsText,
                        style = textStyle,
                        onClick = { offset ->
                            termsText.getStringAnnotations(context.getString(R.string.sma_onboarding_sign_in_terms), offset, offset)
                                .firstOrNull()?.let {
                                    termsClicked()
                                }
                            termsText.getStringAnnotations(context.getString(R.string.sma_onboarding_sign_in_privacy), offset, offset)
                                .firstOrNull()?.let {
                                    privacyClicked()
                                }
                        },
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }

                // Overlay the CircularProgressIndicator if loading is true
                if (loading) {
                    // Declared after the column inside the Box, so it draws over the form. The
                    // full-screen black fill at 50% alpha stays while loading is true.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = colorResource(id = R.color.colorPrimary)
                        )
                    }
                }

                // Handle Error Messages
                error?.let { errorMessage ->
                    ErrorAlertDialog(
                        message = errorMessage,
                        onDismiss = {
                            viewModel.updateError(null)
                        }
                    )
                }

                // Confirm goes to forgot-password without clearing notMigrated or loading. Dismiss
                // clears the flag and calls updateLoading(false).
                if (notMigrated.value) {
                    // appStoreName fills the format argument, with an empty string when school or
                    // the name is null.
                    var migrateMessage = stringResource(
                        id = R.string.reset_password_migrate_desc,
                        school?.appStoreName ?: ""
                    )


                    CustomAlertDialog(
                        title = stringResource(id = R.string.reset_password_migrate_title),
                        message = migrateMessage,
                        confirmButtonText = stringResource(id = R.string.reset_password),
                        dismissButtonText = stringResource(id = R.string.not_now),
                        icon = painterResource(id = R.drawable.ic_rewards),
                        onDismiss = {
                                notMigrated.value = false
                                viewModel.updateLoading(false)
                        },
                        onConfirm = {
                            forgotPassWordClicked()
                        }
                    )
                }
                // Intro dialog, shown while firstTime is true. Its title, message and button
                // labels are chosen per version and rewards state below.
                if (firstTime) {
                    var isFanX = false
                    // title has no initial value. Kotlin's definite-assignment check requires
                    // every branch below to set it before use, and each of the three branches
                    // does.
                    var title: String
                    var confirmButtonText = stringResource(id = R.string.create_account)
                    var dismissButtonText = stringResource(id = R.string.sign_in)
                    // Uses school's lightVersionApp when both school and the flag are non-null;
                    // otherwise it falls back to a case-insensitive APP_ID check. For example, a
                    // null school with APP_ID "FanxLight" gives true.
                    val isLightVersion = school?.lightVersionApp
                        ?: (stringResource(id = R.string.APP_ID).equals("AKTECHLIGHT", true) ||
                                stringResource(id = R.string.APP_ID).equals("FANXLIGHT", true))

                    // The light version uses a fixed title and message, with isFanX false.
                    // Button labels stay create_account and sign_in.
                    val message = if (isLightVersion) {
                        isFanX = false
                        title = stringResource(id = R.string.sma_login_dialog_title)
                        stringResource(id = R.string.sma_login_dialog_message)
                    } else {
                        // The non-light branch sets isFanX. The second button reads not_now
                        // in both sub-branches.
                        isFanX = true
                        if (rewardsConfiguration == null) {
                            title = stringResource(id = R.string.fanx_intro_dialog_no_rewards_title)
                            // Picks the _no_app second part when the store name contains "app" in
                            // any case, such as "Tigers App". A null school or name yields false
                            // and the other part. The message is part 1, the store name (empty if
                            // null) and part 2 joined with no added spaces.
                            val line2 = if (school?.appStoreName?.contains("app", ignoreCase = true) == true) {
                                stringResource(id = R.string.fanx_intro_dialog_no_rewards_message_part_2_no_app)
                            } else {
                                stringResource(id = R.string.fanx_intro_dialog_no_rewards_message_part_2)
                            }
                            dismissButtonText = stringResource(id = R.string.not_now)
                            stringResource(id = R.string.fanx_intro_dialog_no_rewards_message_part_1) + (school?.appStoreName ?: "") + line2
                        } else {
                            title = stringResource(id = R.string.fanx_intro_dialog_rewards_title)
                            confirmButtonText = stringResource(id = R.string.reset_password)
                            dismissButtonText = stringResource(id = R.string.not_now)
                            // Same "app" test as the no-rewards branch, applied to the rewards
                            // message parts.
                            val line2 = if (school?.appStoreName?.contains("app", ignoreCase = true) == true) {
                                stringResource(id = R.string.fanx_intro_dialog_rewards_message_part_2_no_app)
                            } else {
                                stringResource(id = R.string.fanx_intro_dialog_rewards_message_part_2)
                            }
                            stringResource(id = R.string.fanx_intro_dialog_rewards_message_part_1) + (school?.appStoreName ?: "") + line2
                        }
                    }

                    // The confirm button reads reset_password exactly when a rewards configuration
                    // exists in the non-light version, and create_account otherwise.
                    LoginAlertDialog(
                        isFanX = isFanX,
                        title = title,
                        message = message,
                        onDismiss = {
                            viewModel.toggleFirstTimeSeen()
                        },
                        onConfirm = {
                            if (isFanX && rewardsConfiguration != null) {
                                // Forgot-password is reached from this button only in the
                                // non-light rewards case. In the other cases the button creates
                                // an account.
                                forgotPassWordClicked()
                            } else {
                                // Both buttons call toggleFirstTimeSeen; confirm does so only
                                // after its navigation callback returns.
                                createAccountClicked()
                            }
                            viewModel.toggleFirstTimeSeen()
                        },
                        confirmButtonText = confirmButtonText,
                        dismissButtonText = dismissButtonText,
                    )
                }
            }
        },

    )
}
