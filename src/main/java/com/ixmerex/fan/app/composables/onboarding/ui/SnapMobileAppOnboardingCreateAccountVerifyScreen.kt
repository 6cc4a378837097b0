/*
 * Shows the email verification step of account creation: a code input, a Next button and a Cancel
 * button, with a loading scrim and an error dialog stacked over them in one Box. Digits from
 * ValidationCodeInput go into the local code state, and they reach the view model either when the
 * input reports completion or when Next is tapped with exactly six characters. Network status
 * pairs from the input are copied into the view model's loading and error flows, and this screen
 * collects and renders them. When the view model publishes a verification value, the success
 * callback fires.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountVerifyViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

@Composable
fun SnapMobileAppOnboardingCreateAccountVerifyScreen(
    viewModel: OnboardingCreateAccountVerifyViewModel,
    verificationViewModel: VerificationViewModel,
    goBack: () -> Unit,
    success: () -> Unit,
) {
    // The entered code lives only in remember, so it is lost whenever this screen leaves
    // composition.
    var code by remember { mutableStateOf("") }

    // Collecting each flow here means any change to loading, error or verification recomposes this
    // screen and updates the scrim, the dialog or the exit.
    val error by viewModel.error.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // A non-null verification is this screen's only signal to leave through success; a null value
    // keeps the form on screen.
    val verification by viewModel.verification.collectAsState()

    // success() runs once when verification is set, not on each recomposition.
    verification?.let {
        // Keyed on the value, so a later, different non-null verification would restart the effect
        // and call success a second time.
        LaunchedEffect(it) { success() }
    }

    // Children are drawn in order: first the form, then the loading scrim, then the error dialog.
    Box {
        // Main Screen UI
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(id = R.color.backgroundColor)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The toolbar has an empty title, and its back action calls the same goBack as the
            // Cancel button below.
            ScreenWithTopToolbar(
                title = "",
                goBack = goBack,
                content = {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = colorResource(id = R.color.backgroundColor)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(16.dp))
                    Text(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = stringResource(id = R.string.sm_onboarding_validate_your_email),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(16.dp))
                    Text(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 16.dp),
                        text = stringResource(id = R.string.sm_onboarding_enter_code_sent_to_email),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )

                    /** Input **/
                    Spacer(Modifier.height(32.dp))
                    // The email is read from the account manager on each composition, not from a
                    // flow. Each status pair is split with the loading flag first and the error
                    // second. onComplete submits whatever code holds at that moment and passes an
                    // extra true argument that the Next button does not pass.
                    ValidationCodeInput(
                        verificationViewModel,
                        email = viewModel.accountManager.userEnteredEmail,
                        onCodeChange = { code = it },
                        onStatusChange = { pair ->
                            viewModel.updateLoading(pair.first)
                            viewModel.updateError(pair.second)
                        },
                        onComplete = { viewModel.updateCode(code, true) },
                    )

                    // Takes the leftover height, which pushes the buttons to the bottom of the
                    // screen.
                    Spacer(Modifier.weight(1f))
                    /** Buttons **/
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The button is always enabled; a tap with any code length other than six
                        // does nothing.
                        SolidButton(
                            text = stringResource(id = R.string.next),
                            backgroundColor = colorResource(id = R.color.black),
                            enabled = true,
                            // Only submit a complete six-digit code
                            onClick = { if (code.length == 6) viewModel.updateCode(code) }
                        )

                        Spacer(Modifier.height(32.dp))
                        // Cancel only calls goBack and tells the view model nothing, so any
                        // loading or error state it holds stays as it is.
                        OutlineButton(
                            text = stringResource(id = R.string.cancel),
                            borderColor = colorResource(id = R.color.gray6),
                            enabled = true,
                            onClick = { goBack() }
                        )
                    }

                    Spacer(Modifier.height(32.dp))

                }
            })
        }

        // Loading Dialog
        if (loading) {
            // The scrim fills the whole outer Box, so it dims the toolbar as well as the form
            // while loading is true.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),  // Transparent Black Shade
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colorResource(R.color.fnb_blue))
            }
        }

        // Error Alert Dialog
        error?.let {
            // An Int error is treated as a string resource id; any other value is shown through
            // toString().
            if (it is Int) {
                // Clearing the error to null removes the dialog on the next recomposition.
                ErrorAlertDialog(message = it, onDismiss = { viewModel.updateError(null) })
            } else {
                // Non-Int errors are shown as text, so a string error appears as written, and any
                // other object appears as its toString() output.
                ErrorAlertDialog(message = it.toString(), onDismiss = { viewModel.updateError(null) })
            }
        }
    }
}
