/*
 * Renders the first account-creation step, where the user types an email that is checked as they
 * type and then submitted to the view model to choose the next step. The email, error and loading
 * values come from the view model's flows, while remembered local flags track whether the last
 * edit was valid and which follow-up dialog is open. submit() always passes the email to
 * saveEmail, but only continues when the last edit was valid. In that case it may store the email
 * on OnboardingActivity, then calls fetchNextStep with callbacks that either raise a dialog or
 * advance. The boolean resource use_onboarding_workflow chooses the logo and decides whether
 * closing a dialog goes through the activity or through the caller's lambdas.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountStartViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * alreadyHaveAccount serves two callers: the sign-in row always calls it, and the existing-account
 * dialog calls it only when the onboarding workflow is off. forgotPassword is used only by that
 * off-workflow dialog path.
 */
@Composable
fun SnapMobileAppOnboardingCreateAccountStartScreen(
    viewModel: OnboardingCreateAccountStartViewModel,
    alreadyHaveAccount: () -> Unit,
    goBack: () -> Unit,
    doNextStep: () -> Unit,
    forgotPassword: () -> Unit,
    saveEmail: (email: String) -> Unit
) {
    // collectAsState recomposes the screen on every emission, so the text field always shows the
    // view model's stored value, which is the trimmed input.
    val email by viewModel.email.collectAsState()
    val error by viewModel.error.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Only onValueChange sets these two flags, and both start false, so an email already held by
    // the view model still leaves Continue disabled until the user edits the field. Because they
    // use remember rather than rememberSaveable, they reset to false whenever the composition is
    // recreated.
    var invalidEmail by remember { mutableStateOf(false) }
    var submitValid by remember { mutableStateOf(false) }
    // The fetchNextStep callbacks set these flags to true, and the matching dialog's dismiss
    // handler sets them back to false.
    var showAlreadyHaveAnAccount by remember { mutableStateOf(false) }
    var showForgotPassword by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // submit() is a local function that is rebuilt on each recomposition, so it reads the current
    // email and flags. saveEmail runs before the validity check, so the caller receives the email
    // even when it is invalid.
    fun submit() {
        saveEmail(email)

        // The IME action calls submit() whatever the button's enabled state, so this check alone
        // keeps invalid input away from fetchNextStep.
        if (submitValid) {
            // The flag also guarantees the host: when it is true, context must be
            // OnboardingActivity, or the cast below throws.
            val isOnBoard =  context.resources.getBoolean(R.bool.use_onboarding_workflow)
            // The email is handed to the activity before fetchNextStep starts.
            if (isOnBoard) {
                (context as OnboardingActivity).setEnteredEmail(email)
            }

            // Each dialog callback only flips a flag, and the dialog itself appears on the next
            // recomposition. Which callback runs is decided inside the view model.
            viewModel.fetchNextStep(context = context, existingAccountError = {
                showAlreadyHaveAnAccount = true
            }, resetPasswordError = {
                showForgotPassword = true
            },
             doNextStep = {
                 doNextStep()
             })

        }
    }

    // The loading scrim and the dialogs are emitted after the main Column inside the same content
    // lambda.
    ScreenWithTopToolbar(
        title = "",
        goBack = goBack,
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.surfPrimary))
            ) {

                //Takes the remaining height so the sign-in row stays at the bottom
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .weight(1f, true)
                ) {
                    Spacer(modifier = Modifier.height(16.dp))


                    // The resource is read on every composition. With the workflow on, the logo is
                    // fixed at 100dp. With it off, the logo fills a 200dp-high box, scaled to fit
                    // and centred horizontally.
                    if (context.resources.getBoolean(R.bool.use_onboarding_workflow)) {
                        Image(
                            painter = painterResource(id = R.drawable.rb_logo),
                            contentDescription = "Logo",
                            modifier = Modifier.size(100.dp)
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.bespoke_logo),
                                contentDescription = "Logo",
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .wrapContentWidth(Alignment.CenterHorizontally),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.step_1_title),
                        color = colorResource(id = R.color.whiteTextColor),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.step_1_sub_title),
                        color = colorResource(id = R.color.whiteTextColor),
                        fontSize = 16.sp
                    )
                    Spacer(modifier = Modifier.height(16.dp))


                    // The box is 72dp tall with 8dp of bottom padding, which leaves 64dp for the
                    // progress card. The widget gets constant values and an empty callback.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(72.dp).padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Card(
                            colors = CardDefaults.cardColors(
                                containerColor = colorResource(id = R.color.whiteTransparentColor)
                            ),
                            content = {
                                OnBoardingProgressWidget(1.0, 12.0, {

                                }, alignment = Alignment.TopEnd)
                            }
                        )
                    }

                    Box(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.email),
                            color = colorResource(id = R.color.whiteTextColor),
                            fontSize = 14.sp
                        )
                    }

                    RoundedSectionCard(colorResource(id = R.color.surfSecondary), content = {
                        var emailError: String? = null
                        if (invalidEmail) {
                            emailError = stringResource(R.string.error_email_invalid)
                        }

                        InputTextField(
                            value = email,
                            errorMessage = emailError,
                            onValueChange = {
                                viewModel.updateEmail(it.trim())

                                invalidEmail = it.isNotEmpty() && !isValidEmail(it.trim())
                                submitValid = it.isNotEmpty() && isValidEmail(it.trim())
                            },
                            isError = invalidEmail,
                            onImeAction = { submit() }
                        )
                    })

                    Spacer(modifier = Modifier.height(24.dp))
                    // Disabled until onValueChange has seen a non-empty, valid address, so a click
                    // can never reach submit() with submitValid false.
                    SolidButton(
                        text = stringResource(id = R.string.continue_label),
                        backgroundColor = colorResource(id = R.color.surfButtonPrimary),
                        borderColor = colorResource(id = R.color.surfButtonPrimary),
                        textColor = colorResource(id = R.color.surfPrimary),
                        enabled = submitValid,
                        onClick = { submit() }
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                }

                // This row sits outside the weighted Column at a fixed 50dp. Its tap calls
                // alreadyHaveAccount directly, without checking the workflow flag the
                // existing-account dialog uses.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {

                    TextButton(onClick = {
                        alreadyHaveAccount()
                    }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = stringResource(id = R.string.account_have),
                                color = colorResource(id = R.color.whiteTextColor),
                                fontSize = 16.sp
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                            Text(
                                text = stringResource(id = R.string.sign_in),
                                color = colorResource(id = R.color.blueColor),
                                fontSize = 16.sp
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))

            }

            error?.let {
                // The dialog shows whenever error is non-null. Dismissing it clears the error in
                // the view model, and the collected flow then removes the dialog.
                ErrorAlertDialog(it) {
                    viewModel.updateError(null)
                }
            }

            if (loading) {
                // While loading is true, a full-size, half-transparent black layer with a spinner
                // is drawn.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = colorResource(id = R.color.orangeColor))
                }
            }

            if (showAlreadyHaveAnAccount) {
                // The flag is cleared first so the dialog closes, and then the navigation branch
                // runs. In the onboarding workflow the activity steps back, which relies on the
                // same host rule noted in submit(). Otherwise the caller's alreadyHaveAccount
                // handles it.
                ErrorAlertDialog(R.string.account_exists_formated_message) {
                    showAlreadyHaveAnAccount = false

                    if (context.resources.getBoolean(R.bool.use_onboarding_workflow)) {
                        (context as OnboardingActivity).doPreviousStep()
                    } else {
                        alreadyHaveAccount()
                    }
                }
            }

            if (showForgotPassword) {
                // This follows the same pattern as the existing-account dialog: the flag is
                // cleared, then the app routes to the activity's doForgotPassword under the
                // onboarding workflow, or to the caller's forgotPassword otherwise.
                ErrorAlertDialog(R.string.account_forgot_password_message) {
                    showForgotPassword = false

                    if (context.resources.getBoolean(R.bool.use_onboarding_workflow)) {
                        (context as OnboardingActivity).doForgotPassword()
                    } else {
                        forgotPassword()
                    }
                }
            }
        })
}
