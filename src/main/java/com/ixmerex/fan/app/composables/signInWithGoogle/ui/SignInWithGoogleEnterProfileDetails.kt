/*
 * Builds the profile-details step of the Google sign-in flow: a form for first name, last name and
 * mobile number that, once the view model reports the challenge complete, is replaced by the
 * verify screen. Field values live in the view model as flows, which this composable collects as
 * state and writes back through the view model's update methods on each edit. Validity is kept
 * locally in two remembered flags that only the change handlers recompute, and they gate the
 * Continue button. Continue calls the view model's challenge call. While the view model reports
 * loading, a dimmed overlay with a spinner is drawn over whichever branch is showing.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.ui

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleVerifyViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleViewModel
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.widget.composeablewidgets.InputTextField
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.RoundedSectionCard
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * Takes the shared sign-in view model for field state and the challenge, a verification view model
 * that is handed on to the verify screen, and two navigation callbacks. goBack serves the toolbar
 * back action, the Cancel button and the verify screen's back and failure paths. success is only
 * passed into the verify view model.
 */
@Composable
fun SignInWithGoogleEnterProfileDetails(
    viewModel: SignInWithGoogleViewModel,
    verificationViewModel: VerificationViewModel,
    goBack: () -> Unit,
    success: () -> Unit
) {
    val context = LocalContext.current
    // The focus manager lets the Next key on each field move focus down to the following field.
    val focusManager = LocalFocusManager.current
    // Re-evaluated on every recomposition from the primary colour resource. It is only used for
    // the Continue button's text, so the label stays readable on a primary-coloured background.
    val contrastingColor: Int = DynamicColorUtil.BestContrastingColor(ContextCompat.getColor(context, R.color.primary_color))

    // Each collectAsState subscribes to a view model flow, so any emission from the view model
    // recomposes this screen with the new value.
    val loading by viewModel.loading.collectAsState()
    val firstName by viewModel.firstName.collectAsState()
    val lastName by viewModel.lastName.collectAsState()
    val mobileNumber by viewModel.mobileNumber.collectAsState()
    val challengeComplete by viewModel.challengeComplete.collectAsState()

    // True only when the number is non-empty and the view model accepts it. It is set only in the
    // mobile field's change handler.
    var mobileNumberValid by remember { mutableStateOf(false) }
    // Recomputed only inside the three onValueChange handlers, never from the collected values.
    // Each time this composable enters composition it starts false, whatever the view model
    // already holds, until one of the fields is edited.
    var submitValid by remember { mutableStateOf(false) }

    ScreenWithTopToolbar(
        title = "",
        goBack = goBack,
        content = {
            Box(contentAlignment = Alignment.TopStart) {
                // Switches between the verify screen and the form on the view model's flag. Both
                // branches sit in the same Box as the loading overlay below.
                if (challengeComplete) {
                    // The verify view model is built from the same managers, data store and Google
                    // data as this view model, once while the verify screen shows. Its failure
                    // callback is goBack, so a failed verification leaves the same way as the back
                    // action.
                    SignInWithGoogleVerifyScreen(
                        remember { SignInWithGoogleVerifyViewModel(
                            accountManager = viewModel.accountManager,
                            callManager = viewModel.callManager,
                            dataStore = viewModel.dataStore,
                            googleData = viewModel.googleData,
                            success = success,
                            failure = goBack
                        ) },
                        verificationViewModel = verificationViewModel,
                        goBack = goBack
                    )
                } else {
                    // The outer column fills the screen on a white background and holds the
                    // scrolling content.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorResource(R.color.white)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // weight(1f, true) gives this column a bounded share of the parent's
                        // height. That bound is what lets verticalScroll scroll its content when
                        // the form is taller than the screen.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 0.dp)
                                .weight(1f, true)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(Modifier.height(16.dp))

                            Text(
                                text = stringResource(R.string.complete_your_profile),
                                color = colorResource(R.color.snapSystemGrey800),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Spacer(Modifier.height(16.dp))

                            // Legend row: a red asterisk followed by the required-field text. The
                            // same asterisk is repeated beside each label below.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = stringResource(R.string.sma_create_account_asterisk),
                                    color = colorResource(R.color.snapSystemRed500),
                                    fontSize = 16.sp
                                )
                                Spacer(Modifier.width(2.dp))
                                Text(
                                    text = stringResource(R.string.sma_create_account_required_field),
                                    color = colorResource(R.color.snapSystemGrey500),
                                    fontSize = 16.sp
                                )

                            }
                            Spacer(Modifier.height(16.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = stringResource(R.string.sma_create_account_first_name),
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Spacer(Modifier.width(2.dp))
                                Text(
                                    text = stringResource(R.string.sma_create_account_asterisk),
                                    color = colorResource(R.color.snapSystemRed500),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey500)) {
                                // The handler pushes the new text to the view model and rebuilds
                                // submitValid. It uses it for this field because firstName still
                                // holds the old value until the next recomposition. For example,
                                // with lastName "Lee" and a valid number, typing "A" makes
                                // submitValid true, and clearing back to "" makes it false.
                                InputTextField(
                                    value = firstName,
                                    onValueChange = {
                                        viewModel.updateFirstName(it)
                                        submitValid = it.isNotEmpty() && lastName.isNotEmpty() && mobileNumberValid
                                    },
                                    imeAction = ImeAction.Next,
                                    onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = stringResource(R.string.sma_create_account_last_name),
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Spacer(Modifier.width(2.dp))
                                Text(
                                    text = stringResource(R.string.sma_create_account_asterisk),
                                    color = colorResource(R.color.snapSystemRed500),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey500)) {
                                // Mirrors the first-name handler, using it for the last name and
                                // the collected firstName for the other field.
                                InputTextField(
                                    value = lastName,
                                    onValueChange = {
                                        viewModel.updateLastName(it)
                                        submitValid = firstName.isNotEmpty() && it.isNotEmpty() && mobileNumberValid
                                    },
                                    imeAction = ImeAction.Next,
                                    onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = stringResource(R.string.sma_create_account_mobile_number),
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Spacer(Modifier.width(2.dp))
                                Text(
                                    text = stringResource(R.string.sma_create_account_asterisk),
                                    color = colorResource(R.color.snapSystemRed500),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            RoundedSectionCard(borderColor = colorResource(R.color.snapSystemGrey500)) {
                                // The error flag is raised only for a non-empty invalid number, so
                                // an empty field is not marked as an error. errorTitle, however,
                                // is non-null whenever the number is invalid, including when it is
                                // empty.
                                val isError = !mobileNumberValid && mobileNumber.isNotEmpty()
                                val errorTitle = if (!mobileNumberValid) {
                                    stringResource(R.string.sma_create_account_enter_valid_number)
                                } else null

                                InputTextField(
                                    value = mobileNumber,
                                    onValueChange = {
                                        // Non-digit input is ignored
                                        if (TextUtils.isDigitsOnly(it)) {
                                            // This must run before isMobileNumberValid, which
                                            // takes no argument and so reads the number the view
                                            // model now holds. If the order were swapped, the
                                            // check would test the previous number.
                                            viewModel.updateMobileNumber(it)
                                            // isNotEmpty short-circuits, so the view model's check
                                            // is not called for an empty number, and the flag
                                            // becomes false.
                                            mobileNumberValid = it.isNotEmpty() && viewModel.isMobileNumberValid()
                                            // Uses the flag computed on the line above, so
                                            // submitValid reflects this edit. The names come from
                                            // collected state and are already current, because
                                            // only the number changed.
                                            submitValid = firstName.isNotEmpty() && lastName.isNotEmpty() && mobileNumberValid
                                        }
                                    },
                                    isError = isError,
                                    errorMessage = errorTitle,
                                    allowNumbers = true,
                                    imeAction = ImeAction.Next,
                                    onImeAction = { focusManager.moveFocus(FocusDirection.Down) }
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                            // Yellow notice card shown above the action buttons, carrying the
                            // OTP-related message string.
                            Card(colors = CardDefaults.cardColors(containerColor = colorResource(R.color.snapSystemYellow100))) {
                                Text(
                                    text = stringResource(R.string.sign_in_otp_will_be_sent_no_mobile),
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            Spacer(Modifier.height(16.dp))

                            // Enabled only while submitValid is true, that is, both names are
                            // non-empty and the number passed validation at the last edit.
                            SolidButton(
                                text = stringResource(R.string.sma_create_account_continue),
                                borderColor = colorResource(R.color.primary_color),
                                backgroundColor = colorResource(R.color.primary_color),
                                textColor = Color(contrastingColor),
                                enabled = submitValid,
                                onClick = { viewModel.initChallengeCall() }
                            )

                            Spacer(Modifier.height(16.dp))

                            OutlineButton(
                                text = stringResource(R.string.cancel),
                                borderColor = colorResource(R.color.colorPrimary),
                                textColor = colorResource(R.color.snapSystemGrey800),
                                enabled = true,
                                onClick = remember(goBack) { { goBack() } }
                            )
                        }
                    }
                }
                // Declared after the branch inside the same Box, so it is drawn on top of either
                // the form or the verify screen while loading is true.
                if (loading) {
                    // Fills the whole Box with 50% transparent black and centres the spinner.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner is tinted with the app's primary colour resource, the same
                        // colour as the Continue button.
                        CircularProgressIndicator(
                            color = colorResource(id = R.color.primary_color)
                        )
                    }
                }
            }
        }
    )
}
