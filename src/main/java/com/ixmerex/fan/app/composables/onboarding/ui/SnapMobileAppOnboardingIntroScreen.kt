/*
 * Renders a sign-in screen that reads email, password, loading, error and first-time state from
 * the SnapMobileAppSSOSignInViewModel flows, and writes typed input back through its update
 * methods. Locally remembered flags decide when a login may start and when field errors and the
 * not-migrated dialog show. A login starts only from the keyboard Done action or the login button.
 * It passes callbacks to viewModel.login, which this screen maps onto the navigation lambdas it
 * received. Layout branches on the show_logo_top_of_view boolean resource. A first-time dialog
 * shows while the firstTime flow is true, and both of its buttons call toggleFirstTimeSeen.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppSSOSignInViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.CustomAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.LoginAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * Every navigation step is a lambda parameter, so the screen itself navigates nowhere. Each lambda
 * runs either from a click here or from a callback handed to viewModel.login.
 */
@Composable
fun SnapMobileAppOnboardingIntroScreen(
    viewModel: SnapMobileAppSSOSignInViewModel,
    forgotPassWordClicked: () -> Unit,
    createAccountClicked: () -> Unit,
    loginSuccess: () -> Unit,
    showSnapDomainEmailLogin: (email: String) -> Unit,
    termsClicked: () -> Unit,
    privacyClicked: () -> Unit,
    guestClicked: () -> Unit,
    notConfirmed: () -> Unit,
    resetPasswordNoConfirm: () -> Unit,
) {
    // collectAsState turns each view model flow into Compose state, so every new emission
    // recomposes the screen. The email and password shown in the fields are read back from these
    // flows, not kept in local state.
    val email = viewModel.email.collectAsState()
    val password = viewModel.password.collectAsState()
    val loading = viewModel.loading.collectAsState()
    val error = viewModel.error.collectAsState()
    // invalidEmail and invalidPassword drive the field error messages. They turn true only when a
    // submit is rejected, and each goes back to false as soon as its own field is edited.
    val invalidEmail = remember { mutableStateOf(false) }
    val invalidPassword = remember { mutableStateOf(false) }
    // Starts true so that submitValid stays false until a well-formed email is typed.
    val emailError = remember { mutableStateOf(true) }
    // submitValid is set to the inverse of emailError after every email edit that is not routed to
    // the domain login, and it forms the email half of the login gate. A domain email edit leaves
    // it at whatever the previous edit set.
    val submitValid = remember { mutableStateOf(false) }
    // Set to true by the notMigrated callback passed to viewModel.login. Only dismissing the
    // not-migrated dialog sets it back to false.
    val notMigrated = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    val manager = LocalFocusManager.current
    val isFirstTime = viewModel.firstTime.collectAsState()

    // The title is empty, the back icon is hidden and goBack does nothing, so the toolbar offers
    // no way back from this screen.
    ScreenWithTopToolbar(
        title = "",
        goBack = { },
        showBackIcon = false,
        content = { innerPadding ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxSize()
        ) {

            // Without the top logo, a 200dp banner is drawn first in the Box, and the form column
            // below starts 160dp down. The form therefore overlaps the banner's bottom 40dp, and
            // because it is drawn later, its white sections cover that strip.
            if (!context.resources.getBoolean(R.bool.show_logo_top_of_view)) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                ) {
                    Image(
                        modifier = Modifier.fillMaxHeight()
                            .wrapContentWidth(Alignment.CenterHorizontally),
                        painter = painterResource(id = R.drawable.ic_splash_bg),
                        contentDescription = "Logo",
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // Only this column scrolls. The banner, the loading overlay and the dialogs are
            // siblings in the outer Box and stay fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(state = scrollState)
                    .padding(
                        start = 16.dp,
                        top = if (context.resources.getBoolean(R.bool.show_logo_top_of_view)) {
                            0.dp
                        } else {
                            160.dp
                        },
                        end = 16.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                // This reads the same flag as the banner check, so each configuration shows
                // exactly one of the two logo drawables: logo_orig here or ic_splash_bg in the
                // banner.
                if (context.resources.getBoolean(R.bool.show_logo_top_of_view)) {
                    Image(
                        modifier = Modifier.size(100.dp),
                        painter = painterResource(id = R.drawable.logo_orig),
                        contentDescription = "Logo",
                    )
                }
                Column(
                    modifier = Modifier
                        .background(Color.White)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(id = R.string.welcome),
                        color = Color.Black,
                        fontSize = 24.sp
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(id = R.string.sign_in_with_snapmobile),
                        color = Color.Black,
                        fontSize = 16.sp
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }

                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(bottom = 8.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.email),
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
                RoundedSectionCard(
                    backgroundColor = colorResource(id = R.color.white)
                ) {
                    InputTextField(
                        value = email.value,
                        onValueChange = {
                            viewModel.updateEmail(it.trim())
                            invalidEmail.value = false
                            if (viewModel.checkForSnapRaiseEmail(it.trim())) {
                                // When checkForSnapRaiseEmail accepts the trimmed email, it goes
                                // to the separate domain login and the validity flags below are
                                // skipped for this edit.
                                showSnapDomainEmailLogin(it.trim())
                            } else {
                                // Submission is gated on a well-formed email and, at the click, a
                                // password; otherwise their messages show and nothing is sent.
                                emailError.value = !isValidEmail(it.trim())
                                submitValid.value = !emailError.value
                            }
                        },
                        isError = invalidEmail.value,
                        errorMessage = if (invalidEmail.value) {
                            stringResource(id = R.string.error_invalid_email)
                        } else {
                            null
                        },
                        imeAction = ImeAction.Next,
                        onImeAction = {
                            manager.moveFocus(FocusDirection.Down)
                        })
                }

                Spacer(Modifier.height(24.dp))

                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.password),
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
                //Password Edit Text
                RoundedSectionCard(
                    backgroundColor = colorResource(id = R.color.white)
                ) {
                    // The password is stored as typed, spaces included; one of only spaces
                    // counts as empty.
                    InputTextField(
                        value = password.value,
                        onValueChange = {
                            viewModel.updatePassword(it)
                            invalidPassword.value = false
                        },
                        isPassword = true,
                        isError = invalidPassword.value,
                        errorMessage = if (invalidPassword.value) {
                            stringResource(id = R.string.error_password)
                        } else {
                            null
                        },
                        imeAction = ImeAction.Done,
                        onImeAction = {
                            if (submitValid.value && password.value.isNotBlank()) {
                                // Keyboard Done submits with the same gate as the login button.
                                // The one difference is the resetPasswordNoConfirm result: here it
                                // calls forgotPassWordClicked, while the button calls the
                                // resetPasswordNoConfirm lambda.
                                viewModel.login(
                                    context = context,
                                    callBack = loginSuccess,
                                    notMigrated = {
                                        notMigrated.value = true
                                    },
                                    resetPasswordNoConfirm = {
                                        forgotPassWordClicked()
                                    },
                                    notConfirmed = notConfirmed
                                )
                            } else {
                                // A rejected submit recomputes both field errors from the current
                                // values. For email "abc" and password "   ", isValidEmail("abc")
                                // is false and the trimmed password is empty, so both messages
                                // appear.
                                invalidEmail.value = !isValidEmail(email.value.trim())
                                invalidPassword.value = password.value.trim().isEmpty()
                            }
                        }
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))
                SolidButton(
                    text = stringResource(id = R.string.login),
                    backgroundColor = colorResource(id = R.color.lmu_primary_blue),
                    enabled = true,
                    onClick = {
                        if (submitValid.value && password.value.isNotBlank()) {
                            viewModel.login(
                                context = context,
                                callBack = loginSuccess,
                                notMigrated = {
                                    notMigrated.value = true
                                },
                                resetPasswordNoConfirm = {
                                    resetPasswordNoConfirm()
                                },
                                notConfirmed = notConfirmed
                            )
                        } else {
                            // The email check is recomputed here rather than read from emailError,
                            // so the message reflects the current field value even after a domain
                            // email edit skipped the flag update.
                            invalidEmail.value = !isValidEmail(email.value.trim())
                            invalidPassword.value = password.value.trim().isEmpty()
                        }
                    }
                )

                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = {
                        forgotPassWordClicked()
                    }
                ) {
                    Text(
                        text = stringResource(R.string.forgot_password),
                        color = Color.Black
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                // In the logo-top layout the guest line is plain text with no click handler.
                // Otherwise it is a blue clickable line that calls guestClicked.
                if (context.resources.getBoolean(R.bool.show_logo_top_of_view)) {
                    Text(
                        text = stringResource(R.string.continue_as_guest),
                        color = Color.Black
                    )
                } else {
                    Text(
                        text = stringResource(R.string.create_guest_account),
                        modifier = Modifier.padding(bottom = 24.dp).clickable {
                            guestClicked()
                        },
                        color = colorResource(id = R.color.text_blue)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                OutlineButton(
                    text = stringResource(id = R.string.create_account),
                    borderColor = colorResource(id = R.color.white),
                    textColor = Color.Black,
                    enabled = true
                ) {
                    createAccountClicked()
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Builds the legal sentence as intro, terms text, "and", privacy text, separated
                // by single spaces. The terms and privacy words are coloured text_blue, and each
                // sits inside a string annotation. withStyle removes its own style, and pop then
                // closes the open annotation, so text appended afterwards is untagged.
                val textHyperLinks = buildAnnotatedString {
                    append(stringResource(R.string.create_account_agree_with_google_txt))
                    append(" ")
                    pushStringAnnotation(
                        tag = "TERMS",
                        annotation = "terms"
                    )
                    withStyle(
                        style = SpanStyle(
                            color = colorResource(id = R.color.text_blue)
                        )
                    ) {
                        append(stringResource(R.string.create_account_agree_with_google_txt_term))
                    }
                    pop()
                    append(" ")
                    append(stringResource(R.string.and))
                    append(" ")
                    pushStringAnnotation(
                        tag = "PRIVACY",
                        annotation = "privacy"
                    )
                    withStyle(
                        style = SpanStyle(
                            color = colorResource(id = R.color.text_blue)
                        )
                    ) {
                        append(stringResource(R.string.create_account_agree_with_google_txt_privacy))
                    }
                    pop()
                }

                // A tap looks up annotations at the tapped character offset, using tags read from
                // string resources. A callback fires only when that resource value equals a tag
                // pushed above, such as TERMS or PRIVACY, and the offset falls inside that span.
                // Both lookups run on every tap, independently of each other.
                ClickableText(
                    text = textHyperLinks,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = Color.Black,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    ),
                    onClick = { offset ->
                        val annotationAccepted = textHyperLinks
                            .getStringAnnotations(
                                tag = context.getString(R.string.accept_terms_tag),
                                start = offset,
                                end = offset
                            )
                            .firstOrNull()
                        if (annotationAccepted != null) {
                            termsClicked()
                        }

                        val annotationPrivacyPolicy = textHyperLinks
                            .getStringAnnotations(
                                tag = context.getString(R.string.privacy_policy_tag),
                                start = offset,
                                end = offset
                            )
                            .firstOrNull()
                        if (annotationPrivacyPolicy != null) {
                            privacyClicked()
                        }
                    }
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
            // The overlay comes after the form in the same Box, so while loading is true it is
            // drawn over the entire screen. It dims the screen with 50% black and shows a spinner
            // in the centre.
            if (loading.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = colorResource(id = R.color.color_blue)
                    )
                }
            }
            // Shows for any non-null error message. Dismissing calls updateError(null), and the
            // dialog leaves once the error flow emits that null.
            error.value?.let {
                ErrorAlertDialog(
                    message = it,
                    onDismiss = {
                        viewModel.updateError(null)
                    }
                )
            }
            if (notMigrated.value) {
                // The message is formatted with the current school's name from App.dataService().
                // Confirming opens the forgot-password flow. Only dismissing clears notMigrated,
                // so after a confirm the dialog stays composed while the flag is true.
                CustomAlertDialog(
                    title = stringResource(id = R.string.account_not_migrated),
                    message = stringResource(
                        id = R.string.account_not_migrated_msg,
                        App.dataService().fetchSchool().name
                    ),
                    confirmButtonText = stringResource(R.string.account_not_migrated_reset_password),
                    dismissButtonText = stringResource(id = R.string.dont_not_migrate_reset_password),
                    icon = rememberVectorPainter(Icons.Outlined.EmojiEvents),
                    onDismiss = { notMigrated.value = false },
                    onConfirm = { forgotPassWordClicked() }
                )
            }
            // Everything inside this block is recomputed on each recomposition while firstTime is
            // true, and App.dataService() is queried again every time.
            if (isFirstTime.value) {
                val headerTitle = stringResource(id = R.string.ios_no_login_or_create_title)
                var dismissButtonCaption = stringResource(id = R.string.halo)
                // sharedConfig may be null. Whether it is null selects which header and message
                // resources are joined with the school's names below.
                val sharedConfig = App.dataService().fetchRewardsConfiguration()
                val school = App.dataService().fetchSchool()
                val message: String
                val firstButtonCaption: String
                // Without a configured light-version flag, the build's own identifier decides
                var showConfirmBtn = App.dataService().fetchSchool().lightVersionApp ?: false
                // Example: lightVersionApp is null and default_school is "fanxlight". The equals
                // call with ignoreCase true matches "FANXLIGHT", so showConfirmBtn becomes true.
                // Any other value gives false.
                if (App.dataService().fetchSchool().lightVersionApp == null) {
                    showConfirmBtn =
                        stringResource(id = R.string.default_school).equals("AKTECHLIGHT", true) || (stringResource(id = R.string.default_school).equals("FANXLIGHT", true))
                }

                // The flag is inverted once the captions are picked. A light build shows
                // create_account_now but ends with showConfirmBtn false, so isFanX is false and
                // confirming calls createAccountClicked. Every other build ends with true, so
                // confirming calls forgotPassWordClicked.
                if (showConfirmBtn) {
                    firstButtonCaption = stringResource(id = R.string.create_account_now)
                    message = stringResource(id = R.string.ios_no_login_or_create_account_subtext)
                    showConfirmBtn = false
                } else {
                    // Without rewards configuration, the caption is the school's appStoreName
                    // followed by a header resource. With it, the configuration's
                    // introductionTitle is followed by a different header resource.
                    firstButtonCaption = if (sharedConfig == null) {
                        school.appStoreName + stringResource(id = R.string.ios_no_login_or_create_account_message_header)
                    } else {
                        sharedConfig.introductionTitle + stringResource(id = R.string.ios_no_login_message_header)
                    }

                    // Both forms place school.nickname between two resource parts. Only which
                    // resource pair is used depends on whether sharedConfig is null.
                    message = if (sharedConfig == null) {
                        stringResource(id = R.string.ios_no_login_or_create_account_message_part1) + school.nickname +
                            stringResource(id = R.string.ios_no_login_or_create_account_message_part2)
                    } else {
                        stringResource(id = R.string.ios_no_create_account_message_part1) + school.nickname +
                            stringResource(id = R.string.ios_no_create_account_message_part2)
                    }

                    dismissButtonCaption = stringResource(id = R.string.ok_got_it)
                    showConfirmBtn = true
                }

                // firstButtonCaption is the confirm button's text, and dismissButtonCaption is the
                // dismiss button's text: halo for light versions and ok_got_it otherwise.
                LoginAlertDialog(
                    isFanX = showConfirmBtn,
                    title = headerTitle,
                    confirmButtonText = firstButtonCaption,
                    onConfirm = {
                        if (showConfirmBtn) {
                            // This lambda captures showConfirmBtn and reads the value it holds at
                            // the end of this composition, after the branch above flipped it.
                            forgotPassWordClicked()
                        } else {
                            createAccountClicked()
                        }
                        viewModel.toggleFirstTimeSeen()
                    },
                    onDismiss = {
                        viewModel.toggleFirstTimeSeen()
                    },
                    message = message,
                    dismissButtonText = dismissButtonCaption
                )
            }
        }
    })
}

/**
 * Matches the whole string against Android's Patterns.EMAIL_ADDRESS. An empty string, or one with
 * leading or trailing spaces, does not match, which is why every caller trims first.
 */
fun isValidEmail(email: String): Boolean {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
