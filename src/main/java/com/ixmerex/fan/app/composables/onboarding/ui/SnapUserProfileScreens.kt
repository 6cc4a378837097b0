/*
 * Compose screens for the profile flow: editing contact details, resetting the password,
 * confirming sign-out, editing the name and entering a verification code. Each screen except the
 * sign-out dialog collects StateFlows from the shared
 * SnapUserProfileMenuBottomSheetDialogFragmentViewModel with collectAsState, so a change in the
 * view model recomposes the screen. The screens compare the edited values with the stored snapUser
 * values to decide when a button is enabled, then hand the work to view-model calls such as
 * updateProfile, resetPassword and sendVerify. The loading and error flows drive a dimmed spinner
 * overlay and an error dialog; dismissing the dialog writes null back to the error flow. Going
 * back, and most cancel buttons, navigate to the MAIN route of
 * SnapUserProfileFragment.UpdateViews.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.text.TextUtils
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
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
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
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

@Composable
fun ContactInfo(
    navController: NavHostController,
    viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
) {
    // The live field value comes from the view model's flow, while the stored value on the next
    // line comes from snapUser; comparing the two is what enables the mobile update button.
    val mobileNumber by viewModel.mobileNumber.collectAsState()
    // This is read from snapUser on every recomposition and is not cached with remember, so a
    // change to snapUser after a save becomes the new baseline.
    val oldMobileNumber = viewModel.snapUser.phoneNumber
    // This is remembered per composition and handed to the field composable, so the editing flag
    // survives recomposition but resets when the screen leaves the composition.
    val editingMobileNumber = remember { mutableStateOf(false) }

    val email by viewModel.email.collectAsState()
    val oldEmail = viewModel.snapUser.email
    val editingEmail = remember { mutableStateOf(false) }

    // The error value is untyped: an Int is shown as a string resource id, and anything else is
    // shown through toString() in the dialogs below.
    val isLoading by viewModel.loading.collectAsState()
    val errorMessage by viewModel.error.collectAsState()

    ScreenWithTopToolbar(
        title = stringResource(R.string.onboarding_profile_sidebar_profile_label),
        goBack = {
            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
        },
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                // Padding comes before background in the modifier chain, so the white fill is
                // drawn inside the 16dp inset and the inset itself shows whatever lies behind the
                // Box.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(colorResource(R.color.white)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ){

                    Text(stringResource(R.string.onboarding_reset_password_label_legacy), fontSize = 24.sp)

                    Spacer(modifier = Modifier.height(32.dp))

                    Text(
                        stringResource(R.string.onboarding_label_email),
                        color = colorResource(R.color.gray_dark),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    RoundedSectionCard(colorResource(R.color.gray)) {
                        // ContactInfoEmailField returns a lambda, which is called at once with the
                        // card's receiver scope. It gets its own State from collectAsState rather
                        // than the delegated email value, so it reads the current flow value
                        // itself.
                        ContactInfoEmailField(oldEmail, viewModel.email.collectAsState(), editingEmail, viewModel)(this)
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // The email button is enabled only when isValidEmail accepts the text, the
                    // text is not empty and it differs from snapUser.email. For example,
                    // re-entering the stored address leaves the button disabled.
                    val isValidEmail = isValidEmail(email) && email != "" && email != oldEmail
                    SolidButton(stringResource(R.string.app_update_button_text), colorResource(R.color.black_darker), enabled = isValidEmail) {
                        // true is passed from the email button and false from the mobile button
                        // below; the name screen passes null.
                        viewModel.updateProfile(true)
                    }

                    Divider(
                        color = Color.Gray,
                        thickness = 1.dp,
                        modifier = Modifier.padding(vertical = 24.dp)
                    )

                    Text(
                        stringResource(R.string.onboarding_label_mobile_number),
                        color = colorResource(R.color.gray_dark),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    RoundedSectionCard(colorResource(R.color.gray)) {
                        // Same pattern as the email card: the factory result is invoked with the
                        // card scope and receives a separate State for the mobile number.
                        ContactInfoMobileNumberField(oldMobileNumber, viewModel.mobileNumber.collectAsState(), editingMobileNumber, viewModel)(this)
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Accept plain digits or a '+'-prefixed number
                    val isValidPhone = (TextUtils.isDigitsOnly(mobileNumber) || isValidPhoneRegex(mobileNumber))
                            && mobileNumber != "" && mobileNumber != oldMobileNumber
                    // TextUtils.isDigitsOnly returns true for an empty string, which is why the
                    // explicit != "" check is needed. Worked cases: "5551234" passes the digits
                    // test, "+441234" passes the regex, "+" fails both, and a digits-only number
                    // has no 15-digit limit because only the '+' form goes through the regex.
                    SolidButton(stringResource(R.string.app_update_button_text), colorResource(R.color.black_darker), enabled = isValidPhone) {
                        viewModel.updateProfile(false)
                    }

                    // In a Column that fills the height, a weight of 1f takes up the leftover
                    // space, which pushes the cancel button toward the bottom.
                    Spacer(modifier = Modifier.weight(1f))

                    OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.white), enabled = true) {
                        // restore original email and mobile number on cancel
                        viewModel.updateEmail(oldEmail!!)
                        viewModel.updateMobileNumber(oldMobileNumber!!)
                        // Navigation happens after both values have been written back, so the main
                        // view sees the restored email and number.
                        navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                }

                // This is declared after the Column inside the same Box, so it draws on top and
                // the half-transparent black layer covers the form while loading is true.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.red))
                    }
                }

                if (null != errorMessage) {
                    // An explicit cast is needed because Kotlin does not smart-cast a delegated
                    // property, even right after an is check.
                    if (errorMessage is Int) {
                        ErrorAlertDialog(
                            errorMessage as Int,
                        ) {
                            // Clearing the error flow makes errorMessage null on the next
                            // recomposition, which removes the dialog.
                            viewModel.updateError(null)
                        }
                    } else {
                        ErrorAlertDialog(
                            message = errorMessage.toString(),
                        ) {
                            viewModel.updateError(null)
                        }
                    }
                }
            }
        }
    )
}

/**
 * String.matches needs the whole string to fit the pattern. For example, "+12025550123" matches,
 * while "12025550123" (no '+'), "+1 202" (a space) and a '+' followed by 16 digits do not. A new
 * Regex is built on every call.
 */
fun isValidPhoneRegex(phoneNumber: String): Boolean {
    // Matches a '+' followed by 1 to 15 digits
    return phoneNumber.matches(Regex("^\\+\\d{1,15}$"))
}

@Composable
fun ResetPassword(
    navController: NavHostController,
    viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
) {
    // The current and new password values are collected here, but the fields below read them
    // through their own collectAsState States.
    val password by viewModel.password.collectAsState()
    val newPassword by viewModel.newPassword.collectAsState()

    val isLoading by viewModel.loading.collectAsState()
    val errorMessage by viewModel.error.collectAsState()

    ScreenWithTopToolbar(
        title = stringResource(R.string.onboarding_profile_sidebar_profile_label),
        goBack = {
            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
        },
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                // Unlike the other screens, this Column does not request fillMaxSize, so its
                // height comes from the Box's content rather than the full screen.
                Column(
                    modifier = Modifier
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    Spacer(modifier = Modifier.height(16.dp))

                    // Text Header
                    Text(
                        stringResource(R.string.secb_reset_password_header),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Text Body
                    Text(
                        stringResource(R.string.secb_reset_password_body_snap_mobile),
                        fontSize = 14.sp,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                            .padding(horizontal = 16.dp),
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
                            text = stringResource(R.string.app_current_password),
                            color = Color.Black,
                            fontSize = 14.sp
                        )
                    }
                    RoundedSectionCard(colorResource(R.color.white)) {
                        // ResetPasswordField returns a lambda that is run in the card's scope,
                        // with the password State and the view model it writes edits to.
                        ResetPasswordField(viewModel.password.collectAsState(), viewModel)(this)
                    }

                    Spacer(modifier = Modifier.height(32.dp))

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.app_new_password),
                            color = Color.Black,
                            fontSize = 14.sp
                        )
                    }
                    RoundedSectionCard(colorResource(R.color.white)) {
                        // Same pattern for the new password, bound to the newPassword flow.
                        ResetNewPasswordField(viewModel.newPassword.collectAsState(), viewModel)(this)
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Text Body 2
                    Text(stringResource(R.string.secb_reset_password_body2))

                    // This weighted spacer sits between the body text and the button column, so
                    // any leftover height in this Column is placed above the buttons.
                    Spacer(modifier = Modifier.weight(1f))
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The button is always enabled, and this screen checks neither field
                        // before calling resetPassword.
                        SolidButton(stringResource(R.string.secb_button_reset_password_title), colorResource(R.color.black_darker), enabled = true) { viewModel.resetPassword()  }

                        Spacer(modifier = Modifier.height(32.dp))

                        OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.white), enabled = true) {
                            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
                        }
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                }
            }

            if (isLoading) {
                // Here the scrim and the error dialog are emitted in the content lambda after the
                // Box, not inside it as on the other screens, so how they stack depends on how
                // ScreenWithTopToolbar arranges its content.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = colorResource(R.color.red))
                }
            }

            if (null != errorMessage) {
                if (errorMessage is Int) {
                    ErrorAlertDialog(
                        errorMessage as Int,
                    ) {
                        viewModel.updateError(null)
                    }
                } else {
                    // An empty message falls back to the ws2_error_message resource. For example,
                    // an error value whose toString() is "" shows that generic text, while
                    // "Timeout" is shown as it is.
                    val backupMessage = errorMessage.toString()
                    ErrorAlertDialog(
                        message =
                            if (backupMessage == "")
                                stringResource(R.string.ws2_error_message)
                            else backupMessage
                        ,
                    ) {
                        viewModel.updateError(null)
                    }
                }
            }
        }
    )
}

/**
 * The dialog is stateless: the caller decides when it is shown and hides it through the callbacks.
 * A dismiss request (tapping outside or pressing back) and the cancel button both call onDismiss;
 * only the confirm button calls onConfirm.
 */
@Composable
fun SignOutDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Both buttons use the same red background and white text, so only their labels tell them
    // apart.
    AlertDialog(
        onDismissRequest = {
            onDismiss()
        },
        confirmButton = {
            Button(
                onClick = {
                    onConfirm()
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.red),
                    contentColor    = Color.White,
                )
            ){
                Text(stringResource(R.string.confirm_button_text))
            }
        },
        dismissButton = {
            Button(
                onClick = {
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.red),
                    contentColor    = Color.White,
                )
            ){
                Text(stringResource(R.string.cancel_button_text))
            }
        },
        title = {
            Text(text = stringResource(R.string.sign_out_profile_menu_label))
        },
        text = {
            Text(text = stringResource(R.string.alert_sign_out_are_you_sure))
        },
    )
}

@Composable
fun UpdatePersonal(
    navController: NavHostController,
    viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
) {
    val firstName by viewModel.firstName.collectAsState()
    // The stored names from snapUser are the baseline that the save condition below compares
    // against.
    val oldFirstName = viewModel.snapUser.firstName
    // These editing flags are remembered per field, so toggling one field's edit mode does not
    // affect the other.
    val editingFirstName = remember { mutableStateOf(false) }

    val lastName by viewModel.lastName.collectAsState()
    val oldLastName = viewModel.snapUser.lastName
    val editingLastName = remember { mutableStateOf(false) }

    val isLoading by viewModel.loading.collectAsState()
    val errorMessage by viewModel.error.collectAsState()

    ScreenWithTopToolbar(
        title = stringResource(R.string.onboarding_profile_sidebar_profile_label),
        goBack = {
            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
        },
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(colorResource(R.color.white)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    Text(stringResource(R.string.onboarding_personal_information_header), fontSize = 24.sp)

                    Spacer(modifier = Modifier.height(32.dp))

                    Text(
                        stringResource(R.string.onboarding_label_first_name),
                        color = colorResource(R.color.gray_dark),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    RoundedSectionCard(colorResource(R.color.gray)) {
                        // Each name field is built by a factory that returns a lambda run in the
                        // card scope, with the stored name, the live State, the editing flag and
                        // the view model.
                        UpdatePersonalFirstNameField(oldFirstName, viewModel.firstName.collectAsState(), editingFirstName, viewModel)(this)
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        stringResource(R.string.onboarding_label_last_name),
                        color = colorResource(R.color.gray_dark),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    RoundedSectionCard(colorResource(R.color.gray)) {
                        UpdatePersonalLastNameField(oldLastName, viewModel.lastName.collectAsState(), editingLastName, viewModel)(this)
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    // The first name wins: if it changed and is not empty, save is enabled
                    // whatever the last name holds. Otherwise save depends on the last name having
                    // changed and not being empty. For example, a changed first name with a
                    // cleared last name enables save, while an unchanged first name with a cleared
                    // last name does not.
                    val isSaveEnabled = if (firstName != oldFirstName && firstName != "") true else if (lastName != oldLastName) lastName != "" else false
                    SolidButton(stringResource(R.string.app_save_button), colorResource(R.color.black_darker), enabled = isSaveEnabled) {
                        // null is passed here, unlike the true/false used by the two contact
                        // buttons.
                        viewModel.updateProfile(null)
                    }

                    Spacer(modifier = Modifier.height(32.dp))

                    OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.white), enabled = true) {
                        // This cancel only navigates and does not write the stored names back into
                        // the view model, unlike the contact screen's cancel.
                        navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                }

                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.red))
                    }
                }

                if (null != errorMessage) {
                    if (errorMessage is Int) {
                        ErrorAlertDialog(
                            errorMessage as Int,
                        ) {
                            viewModel.updateError(null)
                        }
                    } else {
                        ErrorAlertDialog(
                            message = errorMessage.toString(),
                        ) {
                            viewModel.updateError(null)
                        }
                    }
                }
            }
        }
    )
}

@Composable
fun VerifyAccount(
    navController: NavHostController,
    verificationViewModel: VerificationViewModel,
    viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
) {
    // The code is held in local remembered state and filled only by the callback given to
    // ValidationCodeInput, so it resets when this screen leaves the composition.
    var code by remember { mutableStateOf("") }

    val isLoading by viewModel.loading.collectAsState()
    val errorMessage by viewModel.error.collectAsState()

    // The profile values are collected so that ValidationCodeInput receives their current values
    // each time they change.
    val mobileNumber by viewModel.mobileNumber.collectAsState()
    val email by viewModel.email.collectAsState()

    val firstName by viewModel.firstName.collectAsState()
    val lastName by viewModel.lastName.collectAsState()

    // Going back first clears the confirm-changes flag through updateConfirmChanges(false); the
    // cancel button further down navigates without doing so.
    ScreenWithTopToolbar(
        title = stringResource(R.string.onboarding_profile_sidebar_profile_label),
        goBack = {
            viewModel.updateConfirmChanges(false)
            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
        },
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(colorResource(R.color.white)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ){
                    // The banner row holds a tinted check icon in a fixed 24dp box next to the
                    // text saying where the code was sent.
                    Row(
                        modifier = Modifier
                            .background(Color(0xFFFEF3C7))
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(
                            modifier = Modifier.padding(16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Box(
                                modifier = Modifier.size(24.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.validation_check),
                                    contentDescription = "Check Mark",
                                    modifier = Modifier.size(14.dp),
                                    tint = Color(0xFFB45309)
                                )
                            }
                        }

                        // The banner shows tempEmail only when isEmail is exactly true. A false or
                        // null isEmail shows tempMobileNumber.
                        Text(
                            stringResource(
                                    R.string.ws1_sms_code_sent_mobile_apps,
                                    if (viewModel.isEmail == true) viewModel.tempEmail else viewModel.tempMobileNumber
                                ),
                            modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Text Header
                    Text(
                        stringResource(R.string.ws1_sms_code_header),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Text Body
                    Text(
                        stringResource(R.string.ws1_sms_code_body_regional),
                        fontSize = 14.sp,
                        modifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 16.dp),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(32.dp))

                    // The first callback stores each entered code in the local state; the other
                    // two callbacks are empty, so they have no effect here.
                    ValidationCodeInput(verificationViewModel, email, mobileNumber, firstName, lastName, { code = it }, {  }, {  })

                    Spacer(modifier = Modifier.weight(1f))
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {

                        // The button is always enabled, but a click sends only when exactly six
                        // characters have been entered. For example, a five-character code does
                        // nothing and shows no error.
                        SolidButton(stringResource(R.string.app_save_button), colorResource(R.color.black_darker), enabled = true) {
                            if (code.length == 6)
                                viewModel.sendVerify(code)
                        }

                        Spacer(modifier = Modifier.height(32.dp))

                        OutlineButton(stringResource(R.string.cancel_button_text), colorResource(R.color.white), enabled = true) {
                            navController.navigate(SnapUserProfileFragment.UpdateViews.MAIN.route)
                        }
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                }

                // The same dimming overlay as on the other screens, declared after the Column
                // inside the Box so it draws on top.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.red))
                    }
                }

                if (null != errorMessage) {
                    // An Int error is passed as a resource id; any other value goes through the
                    // empty-string fallback below.
                    if (errorMessage is Int) {
                        ErrorAlertDialog(
                            errorMessage as Int,
                        ) {
                            viewModel.updateError(null)
                        }
                    } else {
                        // As on the reset screen, an error whose text is empty shows the generic
                        // ws2_error_message resource instead of a blank dialog.
                        val backupMessage = errorMessage.toString()
                        ErrorAlertDialog(
                            message =
                                if (backupMessage == "")
                                    stringResource(R.string.ws2_error_message)
                                else backupMessage
                            ,
                        ) {
                            viewModel.updateError(null)
                        }
                    }
                }
            }
        }
    )
}
