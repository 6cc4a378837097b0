/*
 * Runs a three-step password reset (email, then code, then new password), with
 * SnapMobileAppOnboardingForgotPasswordScreen choosing the step from the view model's
 * forgotPassword, code and verification flows. Every step writes into the same view model, and
 * those writes move the screen forward: a non-null forgotPassword shows the code step, a non-empty
 * code shows the new-password step, and a non-null verification ends the flow with
 * successOrCancel(true). The outer screen draws loading and error over whichever step is shown.
 * Steps only call successOrCancel with false, to cancel.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingForgotPasswordViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

/**
 * The last step, where the user types and confirms a new password. Close goes back to the code
 * step through backClicked, and Cancel leaves the whole flow.
 */
@Composable
fun NewPasswordContent(
    viewModel: SnapMobileAppOnboardingForgotPasswordViewModel,
    successOrCancel: (shouldGoToOnboardingHome: Boolean) -> Unit,
    backClicked: () -> Unit
) {
    // The typed password lives in the view model. The error flags below are local, so they reset
    // if this step leaves composition.
    val password by viewModel.newPassword.collectAsState()
    // invalidPassword drives the visible error. Only Submit sets it, so the field shows no error
    // while the user is typing.
    var invalidPassword by remember { mutableStateOf(false) }
    // Starts true so Submit does nothing until a password of at least 8 characters has been typed.
    // It is recomputed on every edit.
    var passwordError by remember { mutableStateOf(true) }

    // The confirm field follows the same split: its value is held in the view model, and its
    // visible error is set only from Submit.
    val passwordConfirm by viewModel.newPasswordConfirm.collectAsState()
    var invalidPasswordConfirm by remember { mutableStateOf(false) }
    var passwordConfirmError by remember { mutableStateOf(true) }

    // The context is needed only for submitVerification, once the passwords pass the Submit check.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.colorBackground)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .background(colorResource(id = R.color.colorAppBarFill))
                .fillMaxWidth()
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = {
                    backClicked()
                },
                modifier = Modifier
                    .size(44.dp),
                content = {
                    Icon(Icons.Default.Close, contentDescription = "")
                }
            )
        }
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(id = R.string.reset_password),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))

            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(id = R.string.password),
                    color = Color.Black,
                    fontSize = 14.sp
                )
            }

            RoundedSectionCard(
                borderColor = colorResource(id = R.color.colorSectionBackground)
            ) {
                // The length check trims the input, but the view model stores the untrimmed text.
                // For example, "  abc12345 " trims to 8 characters, so passwordError becomes false
                // and the spaces are still stored.
                InputTextField(
                    value = password,
                    onValueChange = {
                        viewModel.updateNewPassword(it)
                        passwordError = it.trim().length < 8
                    },
                    isError = invalidPassword,
                    errorMessage = if (invalidPassword) stringResource(R.string.invalid_password) else null,
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(text  = stringResource(id =  R.string.generic_password_instruction))

            Spacer(modifier = Modifier.height(32.dp))

            //Confirm password
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(id = R.string.confirm_password),
                    color = Color.Black,
                    fontSize = 14.sp
                )
            }

            RoundedSectionCard(
                borderColor = colorResource(id = R.color.colorSectionBackground)
            ) {
                // Unlike the first field, the error here appears only after Submit finds that the
                // two stored values differ. It reuses the invalid_password message.
                InputTextField(
                    value = passwordConfirm,
                    onValueChange = {
                        viewModel.updateNewPasswordConfirm(it)
                        passwordConfirmError = it.trim() == password.trim()
                    },
                    isError = invalidPasswordConfirm,
                    errorMessage = if (invalidPasswordConfirm) stringResource(R.string.invalid_password) else null,
                )
            }

            // Takes the leftover height so the buttons sit at the bottom.
            Spacer(modifier = Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Submit checks for equality on the untrimmed values, plus the length flag. For
                // example, "abc" typed in both fields matches, but passwordError is true (3 < 8),
                // so only invalidPassword is set.
                SolidButton(
                    text = stringResource(R.string.submit),
                    backgroundColor = colorResource(id = R.color.colorPrimaryButtonBackground),
                    enabled = true,
                    onClick = {
                        if (password == passwordConfirm && !passwordError) {
                            viewModel.submitVerification(context)
                        } else {
                            // Both flags are reassigned on each failed tap, so an error shown
                            // earlier clears once its own condition holds on a later tap.
                            invalidPassword = passwordError
                            invalidPasswordConfirm = password != passwordConfirm
                        }
                    }
                )

                Spacer(modifier = Modifier.height(32.dp))

                // Passes false, so the caller is not told to return to onboarding home.
                OutlineButton(
                    text = stringResource(id = R.string.cancel),
                    borderColor = colorResource(R.color.colorSectionBackground),
                    enabled = true,
                    onClick = {
                        successOrCancel(false)
                    }
                )
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * The first step, where the user enters the email that the reset code is sent to.
 */
@Composable
fun ResetPasswordContent(
    viewModel: SnapMobileAppOnboardingForgotPasswordViewModel,
    successOrCancel: (shouldGoToOnboardingHome: Boolean) -> Unit
) {
    // These are held as State objects and read through .value instead of by delegation. They mean
    // the same as the delegated values in the other steps.
    val email = viewModel.email.collectAsState()

    // invalidEmail controls the visible error, and only Submit changes it.
    val invalidEmail = remember { mutableStateOf(false) }
    // Starts true, like the password flags, and is recomputed from the trimmed input on each edit.
    val emailError = remember { mutableStateOf(true) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.colorBackground)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .background(colorResource(id = R.color.colorAppBarFill))
                .fillMaxWidth()
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // On this first step the close icon cancels the whole flow, the same as the Cancel
            // button, because there is no earlier step to return to.
            IconButton(
                onClick = {
                    successOrCancel(false)
                },
                modifier = Modifier
                    .size(44.dp),
                content = {
                    Icon(Icons.Default.Close, contentDescription = "")
                }
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            Text(
                text = stringResource(id = R.string.reset_password),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(id = R.string.reset_password_instruction),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 16.dp),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(id = R.string.email),
                    color = Color.Black,
                    fontSize = 14.sp
                )
            }

            RoundedSectionCard(
                borderColor = colorResource(id = R.color.colorSectionBackground)
            ) {
                // The trimmed text is stored and shown back in the field, so a space typed at
                // either end disappears on the next recomposition.
                InputTextField(
                    value = email.value,
                    onValueChange = {
                        viewModel.updateEmail(it.trim())
                        emailError.value = !isValidEmail(it.trim())
                    },
                    isError = invalidEmail.value,
                    errorMessage = if (invalidEmail.value) stringResource(R.string.invalid_email) else null,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Submit validates the stored email at tap time, so the error appears only after a tap
            // and clears on the next tap with a valid address.
            SolidButton(
                text = stringResource(R.string.submit),
                backgroundColor = colorResource(id = R.color.colorPrimaryButtonBackground),
                enabled = true,
                onClick = {
                    if (isValidEmail(email.value.trim())) {
                        invalidEmail.value = false
                        // A non-null result is what moves the screen to VerificationContent.
                        viewModel.submitForgotPassword()
                    } else {
                        invalidEmail.value = true
                    }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            OutlineButton(
                text = stringResource(id = R.string.cancel),
                borderColor = colorResource(R.color.colorSectionBackground),
                enabled = true,
                onClick = {
                    successOrCancel(false)
                }
            )

            Spacer(modifier = Modifier.height(32.dp))
        }

    }
}

/**
 * The middle step, where the user enters the 6-digit code. The code stays local until Submit and
 * only then reaches the view model.
 */
@Composable
fun VerificationContent(
    viewModel: SnapMobileAppOnboardingForgotPasswordViewModel,
    verificationViewModel: VerificationViewModel,
    successOrCancel: (shouldGoToOnboardingHome: Boolean) -> Unit,
    networkCallback: (Pair<Boolean, Any?>) -> Unit
) {
    // This holds whatever ValidationCodeInput reports. It may be shorter than 6 characters while
    // the user is typing.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.colorBackground)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A 56 dp divider fills the same band that the app-bar Row fills on the other steps.
        HorizontalDivider(
            thickness = 56.dp,
            color = colorResource(id = R.color.colorAppBarFill)
        )

        Box(
            modifier = Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // This banner, with a check icon, reports where the code was sent, using the phone
            // number and email from the view model.
            Row(
                modifier = Modifier
                    .background(Color(0xFFD1FAE5))
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .background(Color(0xFF347659), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Check Mark",
                            modifier = Modifier.size(14.dp),
                            tint = Color.White
                        )
                    }
                }

                // The string resource takes the phone number first and the email address second.
                Text(
                    text = stringResource(
                        id = R.string.we_sent_the_code_via,
                        viewModel.getPhoneNumber(),
                        viewModel.getEmailAddress()
                    ),
                    modifier = Modifier.padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(id = R.string.reset_password),
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(id = R.string.please_enter_the_6_digit_verification_code_we_sent_you),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 16.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(32.dp))

        // A null email is passed as an empty string. onComplete is a no-op, so this step moves on
        // only through Submit.
        ValidationCodeInput(
            verificationViewModel,
            email = viewModel.email.value ?: "",
            onCodeChange = {
                code = it
            },
            onStatusChange = {
                networkCallback(it)
            },
            onComplete = {}
        )

        Spacer(modifier = Modifier.weight(1f))

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Submit ignores any code that is not exactly six characters and shows no message.
            // Network status from the code input reaches the outer screen through networkCallback
            // instead.
            SolidButton(
                text = stringResource(R.string.submit),
                backgroundColor = colorResource(id = R.color.colorPrimaryButtonBackground),
                enabled = true,
                onClick = {
                    if (code.length == 6) {
                        // A non-empty code switches the screen to NewPasswordContent.
                        viewModel.updateCode(code)
                    }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Cancel leaves the flow with false, the same as on the other steps, without clearing
            // the email or forgotPassword in the view model.
            OutlineButton(
                text = stringResource(id = R.string.cancel),
                borderColor = colorResource(R.color.colorSectionBackground),
                enabled = true,
                onClick = {
                    successOrCancel(false)
                }
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Picks one of four steps from view model state. The order matters: a finished verification wins
 * over everything, then a non-empty code, then a sent request or a passed-in email, and the email
 * form comes last.
 */
@Composable
fun SnapMobileAppOnboardingForgotPasswordScreen(
    viewModel: SnapMobileAppOnboardingForgotPasswordViewModel,
    passedEmail: String,
    passedCode: String,
    verificationViewModel: VerificationViewModel,
    successOrCancel: (shouldGoToOnboardingHome: Boolean) -> Unit
) {
    // Loading and error are collected once for all steps. Each step only writes them, and this Box
    // draws the scrim and the dialog.
    val error = viewModel.error.collectAsState()
    val loading = viewModel.loading.collectAsState()

    // These three flows pick the step, so a write to any of them recomposes the Box into a
    // different branch.
    val forgotPassword = viewModel.forgotPassword.collectAsState()
    val code = viewModel.code.collectAsState()
    val verification = viewModel.verification.collectAsState()

    // This runs once, when the screen opens, so later edits and the close button are kept.
    LaunchedEffect(passedEmail, passedCode) {
        // An empty passedEmail leaves the view model's email unchanged. A non-empty one also makes
        // the screen open on the code step, through the forgotPassword-or-email branch below.
        if (passedEmail.isNotEmpty()) {
            viewModel.updateEmail(passedEmail)
        }

        // A non-empty passedCode goes straight to the new-password step, because code is checked
        // before the email branch.
        if (passedCode.isNotEmpty()) {
            viewModel.updateCode(passedCode)
        }
    }

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // successOrCancel(true) runs once when verification is set, not on each recomposition.
        if (verification.value != null) {
            // While verification is non-null, no step content is composed. Only the scrim or an
            // error dialog can still appear in the Box.
            LaunchedEffect(verification.value) { successOrCancel(true) }
        } else if (code.value.isNotEmpty()) {
            NewPasswordContent(
                viewModel,
                successOrCancel
            ) {
                // Clearing the code leaves the new-password step. The screen falls back to
                // VerificationContent when a request was sent or an email was passed in, otherwise
                // to ResetPasswordContent.
                viewModel.updateCode("")
            }
        } else if (forgotPassword.value != null || passedEmail.isNotEmpty()) {
            // Each status pair from the code input is split into loading (first) and error
            // (second) on the shared view model, so this Box shows them over the code step.
            VerificationContent(
                viewModel, verificationViewModel, successOrCancel
            ) { pair ->
                viewModel.updateLoading(pair.first)
                viewModel.updateError(pair.second)
            }
        } else {
            // Reached only when there is no verification, an empty code, no sent request and no
            // passed-in email.
            ResetPasswordContent(viewModel, successOrCancel)
        }

        // This is drawn after the step content in the same Box, so the 50% black scrim covers it
        // and sits under any error dialog.
        if (loading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = colorResource(id = R.color.colorLabelIconSpinner)
                )
            }
        }

        if (error.value != null) {
            // An Int error is passed as a title message. Any other error is shown as raw response
            // text.
            if (error.value is Int) {
                ErrorAlertDialog(
                    message = error.value as Int
                ) {
                    // Dismissing clears the error so the dialog is not shown on the next
                    // recomposition.
                    viewModel.updateError(null)
                }
            } else {
                // Any non-Int error is shown through toString(), so a plain string appears as
                // written.
                ErrorAlertDialog(
                    message = error.value.toString()
                ) { viewModel.updateError(null) }
            }
        }
    }
}
