/*
 * The profile's edit screens behind UpdateProfileNavigation: names, contact info (email or mobile
 * number), password, and the code that confirms a new email or mobile number. They share one
 * ProfileViewModel, and each returns to the MAIN route.
 */
package com.ixmerex.fan.app.composables.profile.ui

import android.text.TextUtils
import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.profile.viewmodel.ProfileViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

/**
 * Edits first and last name together with a single Save, which passes null to updateProfile.
 * Cancel and back restore both names to the stored snapUser values.
 */
@Composable
fun ProfileUpdatePersonalScreen(
    navController: NavHostController,
    viewModel: ProfileViewModel,
) {
    // The edited names come from the view model's flows, with null shown as an empty field. The
    // stored names are read from snapUser on every composition and serve two roles: the baseline
    // that enables Save, and what Cancel writes back.
    val firstName = viewModel.firstName.collectAsState().value ?: ""
    val oldFirstName = viewModel.snapUser.firstName
    val lastName = viewModel.lastName.collectAsState().value ?: ""
    val oldLastName = viewModel.snapUser.lastName

    // Cancel writes the stored names back into the flows before ProfileUpdateScreen navigates to
    // MAIN, and a null stored name becomes an empty field. Without it, the abandoned edits would
    // stay in the view model.
    ProfileUpdateScreen(navController, viewModel, onCancel = {
        viewModel.updateFirstName(oldFirstName ?: "")
        viewModel.updateLastName(oldLastName ?: "")
    }) {
        Text(stringResource(R.string.onboarding_personal_information_header), fontSize = 24.sp)
        Spacer(modifier = Modifier.height(32.dp))
        // Each keystroke is handed to updateFirstName, and the field shows the flow's value rather
        // than state of its own.
        ProfileField(R.string.onboarding_label_first_name, firstName) { viewModel.updateFirstName(it) }
        Spacer(modifier = Modifier.height(16.dp))
        ProfileField(R.string.onboarding_label_last_name, lastName) { viewModel.updateLastName(it) }
        // The weighted spacer takes the column's spare height. This pushes Save, and the Cancel
        // that ProfileUpdateScreen adds below it, to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // Save is enabled when either name has changed and neither is empty.
        val isSaveEnabled = (firstName != oldFirstName || lastName != oldLastName) && firstName != "" && lastName != ""
        // Take stored names Ann and Lee as an example. Editing the first name to Anna enables
        // Save. Clearing the last name to an empty string disables it again, and so does typing
        // Ann back, since nothing then differs.
        SolidButton(stringResource(R.string.app_save_button), colorResource(R.color.black_darker), enabled = isSaveEnabled) {
            // Passes null, where the contact screen passes true for an email change and false for
            // a mobile change.
            viewModel.updateProfile(null)
        }
    }
}

/**
 * Edits email and mobile number separately, each with its own Update button; Update sends a code
 * to the new value and the VERIFY route follows. Cancel restores both fields to the stored
 * snapUser values.
 */
@Composable
fun ProfileUpdateContactInfo(
    navController: NavHostController,
    viewModel: ProfileViewModel,
) {
    // Same pattern as the names screen: the flow values are shown, with null as empty, and the
    // snapUser values are the baseline for each Update button.
    val email = viewModel.email.collectAsState().value ?: ""
    val oldEmail = viewModel.snapUser.email
    val mobileNumber = viewModel.mobileNumber.collectAsState().value ?: ""
    val oldMobileNumber = viewModel.snapUser.phoneNumber

    // Cancel restores both contact fields from snapUser, with null becoming empty, so a half-typed
    // email or number is not left in the flows.
    ProfileUpdateScreen(navController, viewModel, onCancel = {
        viewModel.updateEmail(oldEmail ?: "")
        viewModel.updateMobileNumber(oldMobileNumber ?: "")
    }) {
        Text(stringResource(R.string.onboarding_reset_password_label_legacy), fontSize = 24.sp)
        Spacer(modifier = Modifier.height(32.dp))
        // The new email is kept in tempEmail, where the verify screen shows it.
        ProfileField(R.string.onboarding_label_email, email) {
            viewModel.tempEmail = it
            viewModel.updateEmail(it)
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The whole string must match the platform email pattern and also differ from the stored
        // email. A value without a dotted domain part fails the pattern, and the stored email
        // itself fails the difference test. An empty field never matches.
        val isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches() && email != oldEmail
        SolidButton(stringResource(R.string.app_update_button_text), colorResource(R.color.black_darker), enabled = isValidEmail) {
            viewModel.updateProfile(true)
        }
        Divider(color = Color.Gray, thickness = 1.dp, modifier = Modifier.padding(vertical = 24.dp))
        // Input is trimmed before it is stored, so leading or trailing spaces never reach the
        // checks below. Spaces inside the number stay and fail isDigitsOnly.
        ProfileField(R.string.onboarding_label_mobile_number, mobileNumber) { viewModel.updateMobileNumber(it.trim()) }
        Spacer(modifier = Modifier.height(16.dp))
        // Accept plain digits or a '+'-prefixed number
        val isValidPhone = (TextUtils.isDigitsOnly(mobileNumber) || viewModel.isValidPhoneRegex(mobileNumber))
                && mobileNumber != "" && mobileNumber != oldMobileNumber
        // TextUtils.isDigitsOnly returns true for an empty string, so the empty check is also
        // needed. For example, 5551234 passes as plain digits. A number with a leading plus passes
        // only if isValidPhoneRegex accepts it. Typing the stored number back disables Update.
        SolidButton(stringResource(R.string.app_update_button_text), colorResource(R.color.black_darker), enabled = isValidPhone) {
            viewModel.updateProfile(false)
        }
        // This weighted spacer comes after both Update buttons, so only the Cancel below is pushed
        // to the bottom.
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Takes the current and new password and submits them through resetPassword. Cancel clears both.
 */
@Composable
fun ProfileResetPasswordScreen(
    navController: NavHostController,
    viewModel: ProfileViewModel,
) {
    val password by viewModel.password.collectAsState()
    val newPassword by viewModel.newPassword.collectAsState()

    // Cancel empties both password flows rather than restoring anything, as no stored password is
    // read on this screen.
    ProfileUpdateScreen(navController, viewModel, onCancel = {
        viewModel.updatePassword("")
        viewModel.updateNewPassword("")
    }) {
        Text(
            stringResource(R.string.secb_reset_password_header),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(stringResource(R.string.secb_reset_password_body_snap_mobile), fontSize = 14.sp)
        Spacer(modifier = Modifier.height(16.dp))
        ProfileField(R.string.app_current_password, password, isPassword = true) { viewModel.updatePassword(it) }
        Spacer(modifier = Modifier.height(32.dp))
        ProfileField(R.string.app_new_password, newPassword, isPassword = true) { viewModel.updateNewPassword(it) }
        Spacer(modifier = Modifier.height(16.dp))
        Text(stringResource(R.string.secb_reset_password_body2))
        Spacer(modifier = Modifier.weight(1f))
        // This button passes no enabled flag, so unlike the buttons on the other edit screens it
        // is not gated on the field contents here.
        SolidButton(stringResource(R.string.secb_button_reset_password_title), colorResource(R.color.black_darker)) {
            viewModel.resetPassword()
        }
    }
}

/**
 * Collects the code for a pending email or mobile change and submits it through sendVerify. The
 * banner names where the code went; resend sends the pending value again. Cancel keeps the stored
 * values.
 */
@Composable
fun ProfileVerifyAccountScreen(
    navController: NavHostController,
    verificationViewModel: VerificationViewModel,
    viewModel: ProfileViewModel,
) {
    // The code lives in remembered local state rather than in the view model, so it starts empty
    // each time this screen enters composition.
    var code by remember { mutableStateOf("") }
    val email = viewModel.email.collectAsState().value ?: ""
    val mobileNumber = viewModel.mobileNumber.collectAsState().value ?: ""
    val firstName = viewModel.firstName.collectAsState().value ?: ""
    val lastName = viewModel.lastName.collectAsState().value ?: ""
    // isEmail is compared with true, so both a false and a null value pick the pending mobile
    // number for the banner.
    val sentTo = if (viewModel.isEmail == true) viewModel.tempEmail else viewModel.tempMobileNumber

    // Cancel drops the pending change through updateConfirmChanges(false). It then puts the stored
    // email and number back into the flows, with null becoming empty.
    ProfileUpdateScreen(navController, viewModel, onCancel = {
        viewModel.updateConfirmChanges(false)
        viewModel.updateEmail(viewModel.snapUser.email ?: "")
        viewModel.updateMobileNumber(viewModel.snapUser.phoneNumber ?: "")
    }) {
        Row(
            modifier = Modifier
                .background(Color(0xFFFEF3C7))
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(id = R.drawable.validation_check),
                contentDescription = null,
                modifier = Modifier.padding(16.dp).size(14.dp),
                tint = Color(0xFFB45309)
            )
            // sentTo fills the format argument of the banner string.
            Text(
                stringResource(R.string.ws1_sms_code_sent_mobile_apps, sentTo),
                modifier = Modifier.padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            stringResource(R.string.ws1_sms_code_header),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            stringResource(R.string.ws1_sms_code_body_regional),
            fontSize = 14.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center
        )
        // ValidationCodeInput below gets a different pair of values in each case. For an email
        // change, it gets the pending email with the current mobile number. For a mobile change,
        // it gets the current email with the pending number. When isEmail is null, it gets both
        // current values.
        Spacer(modifier = Modifier.height(32.dp))
        // Resend sends the pending value again; its progress and errors show on this screen.
        ValidationCodeInput(verificationViewModel, if (viewModel.isEmail == true) sentTo else email,
            if (viewModel.isEmail == false) sentTo else mobileNumber, firstName, lastName, { code = it },
            { status ->
                viewModel.updateLoading(status.first)
                // Only a non-null message is written, so a status without one leaves any shown
                // error in place.
                if (status.second != null) viewModel.updateError(status.second)
            }, { })
        Spacer(modifier = Modifier.weight(1f))
        // Only the length is checked here, so a tap with a code of any other length does nothing
        // and shows no error.
        SolidButton(stringResource(R.string.app_save_button), colorResource(R.color.black_darker)) {
            // Only a complete 6-digit code is sent.
            if (code.length == 6)
                viewModel.sendVerify(code)
        }
    }
}

/** A label above a framed text field. */
@Composable
private fun ProfileField(label: Int, value: String, isPassword: Boolean = false, onValueChange: (String) -> Unit) {
    // label is a string resource id, resolved here.
    Text(stringResource(label), color = colorResource(R.color.gray_dark), fontSize = 14.sp, fontWeight = FontWeight.Medium)
    Spacer(modifier = Modifier.height(4.dp))
    RoundedSectionCard(colorResource(R.color.gray)) {
        InputTextField(value = value, onValueChange = onValueChange, isPassword = isPassword)
    }
}

/**
 * The frame the edit screens share: the profile toolbar, the form with Cancel at its foot, the
 * loading overlay and the error dialog. Cancel and back run onCancel, then return to MAIN.
 */
@Composable
private fun ProfileUpdateScreen(
    navController: NavHostController,
    viewModel: ProfileViewModel,
    onCancel: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val isLoading by viewModel.loading.collectAsState()
    val errorMessage by viewModel.error.collectAsState()
    // Both the toolbar's back and the Cancel button run this lambda. onCancel goes first, so the
    // flows already hold the restored values when MAIN is shown.
    val cancel = {
        onCancel()
        navController.navigate(ProfileViewModel.UpdateViews.MAIN.route)
    }

    ScreenWithTopToolbar(
        title = stringResource(R.string.onboarding_profile_sidebar_profile_label),
        goBack = cancel,
        content = { padding ->
            Box(modifier = Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
                // Padding comes before background in the chain, so the white fill sits inside the
                // 16dp margin.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(colorResource(R.color.white)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The caller's content comes first and Cancel is appended after it, so every
                    // edit screen ends with the same Cancel button.
                    content()
                    Spacer(modifier = Modifier.height(32.dp))
                    OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.black_darker), onClick = cancel)
                    Spacer(modifier = Modifier.height(32.dp))
                }

                // Drawn after the column in the same Box, the dimmed overlay covers the form while
                // loading is true.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.red))
                    }
                }

                // An Int error is a string resource; a blank message falls back to the generic one.
                val error = errorMessage
                if (error is Int) {
                    // Dismissing writes null to the error flow, which removes the dialog on the
                    // next composition.
                    ErrorAlertDialog(error) { viewModel.updateError(null) }
                } else if (error != null) {
                    // Any other non-null value is shown by its toString text and is cleared the
                    // same way on dismiss.
                    ErrorAlertDialog(error.toString().ifEmpty { stringResource(R.string.ws2_error_message) }) {
                        viewModel.updateError(null)
                    }
                }
            }
        }
    )
}
