/*
 * Password recovery of the login flow, in the shape of the older
 * SnapMobileAppOnboardingForgotPasswordScreen and driven by LoginForgotPasswordViewModel: the email
 * the code goes to, the 6-digit code (with resend by email or text), then the new password. Once the
 * reset and the sign-in with the new password are done, successOrCancel(true) runs.
 */
package com.ixmerex.fan.app.composables.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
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
import com.ixmerex.fan.app.composables.login.viewmodel.LoginForgotPasswordViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

/**
 * A passed email fills the email step; a passed code (one the server handed out with a
 * reset-required sign-in) goes straight to the new password. Cancel calls successOrCancel(false).
 */
@Composable
fun LoginForgotPasswordScreen(
    viewModel: LoginForgotPasswordViewModel,
    passedEmail: String?,
    passedCode: String?,
    verificationViewModel: VerificationViewModel,
    successOrCancel: (Boolean) -> Unit
) {
    // These five flows drive the screen: error and loading feed the dialog and the overlay,
    // forgotPassword and code choose the step, and verification ends the flow.
    val error by viewModel.error.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val forgotPassword by viewModel.forgotPassword.collectAsState()
    val code by viewModel.code.collectAsState()
    val verification by viewModel.verification.collectAsState()

    // Pushed once, on arrival, so the steps below can move the view model on.
    remember {
        // An empty string counts as absent, just like null.
        if (!passedEmail.isNullOrEmpty()) viewModel.updateEmail(passedEmail)
        // A non-empty code makes code.isNotEmpty() true on the first frame, so the step choice
        // below opens the new password step and skips the email and code steps.
        if (!passedCode.isNullOrEmpty()) viewModel.updateCode(passedCode)
    }
    // Runs again whenever verification changes; the first null value does nothing, and a non-null
    // one means the reset and the new sign-in are done, so successOrCancel(true) runs.
    LaunchedEffect(verification) {
        if (verification != null) successOrCancel(true)
    }

    // Later children of the Box draw on top: first the steps, then the loading overlay, then the
    // error dialog.
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.reset_password),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The order of checks picks the step: a code beats a pending forgotPassword, so
            // entering the code moves on even though forgotPassword stays set, and with neither
            // the email step shows.
            when {
                code.isNotEmpty() -> NewPasswordStep(viewModel)
                forgotPassword != null -> CodeStep(viewModel, verificationViewModel)
                else -> EmailStep(viewModel)
            }
            Spacer(modifier = Modifier.height(32.dp))
            // Cancel shows on every step and calls successOrCancel(false) without touching the
            // view model.
            OutlineButton(
                text = stringResource(id = R.string.cancel),
                borderColor = colorResource(R.color.colorPrimary),
                onClick = { successOrCancel(false) }
            )
        }

        // While loading, a half-transparent black layer dims the whole screen behind the spinner.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colorResource(id = R.color.colorPrimary))
            }
        }

        // An Int error is taken as a string resource id, and anything else is shown through
        // toString, so "Network error" shows as written; dismissing sets the error to null, which
        // removes the dialog.
        error?.let { err ->
            if (err is Int) {
                ErrorAlertDialog(message = err) { viewModel.updateError(null) }
            } else {
                ErrorAlertDialog(message = err.toString()) { viewModel.updateError(null) }
            }
        }
    }
}

/** The email the code is sent to; a malformed one shows its error and sends nothing. */
@Composable
private fun ColumnScope.EmailStep(viewModel: LoginForgotPasswordViewModel) {
    val email by viewModel.email.collectAsState()
    // Set only when Submit is tapped, so a shown error stays while the user edits, until the next
    // Submit.
    var invalidEmail by remember { mutableStateOf(false) }
    // The message names where the code went: text first, then email.
    val sentTo = stringResource(id = R.string.we_sent_the_code_via)

    Text(text = stringResource(id = R.string.reset_password_instruction), textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(16.dp))
    RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey800)) {
        // Every change is trimmed before it reaches the view model, so typed spaces never get in;
        // Submit trims again before checking.
        InputTextField(
            value = email,
            onValueChange = { viewModel.updateEmail(it.trim()) },
            isError = invalidEmail,
            errorMessage = if (invalidEmail) stringResource(R.string.invalid_email) else null,
        )
    }
    Spacer(modifier = Modifier.height(24.dp))
    // Only a well-formed email reaches submitForgotPassword, which gets the localized sent-to text
    // to build its message.
    SolidButton(
        text = stringResource(R.string.submit),
        backgroundColor = colorResource(R.color.primary_color),
        onClick = {
            invalidEmail = !isValidEmail(email.trim())
            if (!invalidEmail) viewModel.submitForgotPassword(sentTo)
        }
    )
}

/** The 6-digit code; it reaches the view model on Submit, which moves on to the new password. */
@Composable
private fun ColumnScope.CodeStep(viewModel: LoginForgotPasswordViewModel, verificationViewModel: VerificationViewModel) {
    // Once set by the view model, the message naming where the code went shows above the
    // instructions.
    val formattedString by viewModel.formattedString.collectAsState()
    // The typed code stays local until Submit, so typing does not change the step.
    var code by remember { mutableStateOf("") }

    formattedString?.let { Text(text = it, textAlign = TextAlign.Center) }
    Spacer(modifier = Modifier.height(16.dp))
    Text(text = stringResource(id = R.string.please_enter_the_6_digit_verification_code_we_sent_you), textAlign = TextAlign.Center)
    Spacer(modifier = Modifier.height(16.dp))
    // The email is read once per composition, not collected; onStatusChange gives the loading flag
    // first and the error second, which feed the overlay and dialog, and onComplete does nothing,
    // so a full code still needs Submit.
    ValidationCodeInput(
        verificationViewModel,
        email = viewModel.email.value,
        onCodeChange = { code = it },
        onStatusChange = {
            viewModel.updateLoading(it.first)
            viewModel.updateError(it.second)
        },
        onComplete = {}
    )
    Spacer(modifier = Modifier.height(24.dp))
    // Only a code of exactly 6 characters is passed on, and a shorter one does nothing and shows
    // no error; once passed, code is no longer empty and the screen switches to the new password
    // step.
    SolidButton(
        text = stringResource(R.string.submit),
        backgroundColor = colorResource(R.color.primary_color),
        onClick = { if (code.length == 6) viewModel.updateCode(code) }
    )
}

/** The new password and its confirmation: both must match and keep the password rules. */
@Composable
private fun ColumnScope.NewPasswordStep(viewModel: LoginForgotPasswordViewModel) {
    val password by viewModel.newPassword.collectAsState()
    val passwordConfirm by viewModel.newPasswordConfirm.collectAsState()
    // One flag marks both fields, but the error message shows only under the confirmation.
    var invalidPassword by remember { mutableStateOf(false) }
    // The context is taken during composition because the Submit onClick is not composable.
    val context = LocalContext.current

    Text(text = stringResource(id = R.string.password), color = Color.Black, fontSize = 14.sp, modifier = Modifier.align(Alignment.Start))
    RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey800)) {
        InputTextField(
            value = password,
            onValueChange = { viewModel.updateNewPassword(it) },
            isError = invalidPassword,
            isPassword = true,
        )
    }
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = stringResource(id = R.string.generic_password_instruction))
    Spacer(modifier = Modifier.height(16.dp))
    Text(text = stringResource(id = R.string.confirm_password), color = Color.Black, fontSize = 14.sp, modifier = Modifier.align(Alignment.Start))
    RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey800)) {
        InputTextField(
            value = passwordConfirm,
            onValueChange = { viewModel.updateNewPasswordConfirm(it) },
            isError = invalidPassword,
            errorMessage = if (invalidPassword) stringResource(R.string.invalid_password) else null,
            isPassword = true,
        )
    }
    Spacer(modifier = Modifier.height(24.dp))
    // Both rules have to hold, the view model's isPasswordValid and an exact match, so "Abc12345!"
    // against "Abc12345" fails; only then does submitVerification run, and the verification it
    // sets ends the flow through the effect above.
    SolidButton(
        text = stringResource(R.string.submit),
        backgroundColor = colorResource(R.color.primary_color),
        onClick = {
            invalidPassword = !viewModel.isPasswordValid() || password != passwordConfirm
            if (!invalidPassword) viewModel.submitVerification(context)
        }
    )
}
