/*
 * Shows a verification step after Google sign-in where the user enters a code and then confirms or
 * cancels. The entered code lives in local Compose state, while the loading and error values come
 * from the sign-in view model's flows. The code input widget reports status pairs back into that
 * view model. Either the widget's completion callback or the Confirm button sends the code to
 * confirmCode. While loading is true a translucent spinner overlay covers the layout, and any
 * non-null error opens a dialog whose dismissal clears it.
 */
package com.ixmerex.fan.app.composables.signInWithGoogle.ui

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
import androidx.core.content.ContextCompat
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleVerifyViewModel
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.app.widget.composeablewidgets.ValidationCodeInput

@Composable
fun SignInWithGoogleVerifyScreen(
    viewModel: SignInWithGoogleVerifyViewModel,
    verificationViewModel: VerificationViewModel,
    goBack: () -> Unit,
) {
    // Held with remember, so it survives recomposition but resets when the composable leaves
    // composition; both confirm paths read this value.
    var code by remember { mutableStateOf("") }
    // collectAsState makes each new emission from the view model's flow trigger a recomposition,
    // so the overlay and dialog below follow the view model's state.
    val error by viewModel.error.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val context = LocalContext.current
    // Computed once per composition from primary_color as an ARGB int, then wrapped in Color(...)
    // to set the Confirm button's text colour.
    val contrastColor = DynamicColorUtil.BestContrastingColor(ContextCompat.getColor(context, R.color.primary_color))

    // A Box stacks its children, so the loading overlay and the error dialog declared after the
    // column draw on top of it.
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.white)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.white)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(R.string.sma_verify_account),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))

                Text(
                    stringResource(R.string.google_verify_account_desc),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(32.dp))


                // Any missing Google profile field becomes an empty string, and the profile id is
                // passed as the email. Status callbacks deliver a pair of loading flag and error,
                // which is forwarded so this screen's overlay and dialog react. The completion
                // path passes true as confirmCode's third argument, while the Confirm button
                // passes false.
                ValidationCodeInput(
                    verificationViewModel = verificationViewModel,
                    email = viewModel.googleData?.id ?: "",
                    phone = viewModel.googleData?.phoneNumber ?: "",
                    firstName = viewModel.googleData?.givenName ?: "",
                    lastName = viewModel.googleData?.familyName ?: "",
                    onCodeChange = { code = it },
                    onStatusChange = { resp ->
                        viewModel.updateLoading(resp.first)
                        viewModel.updateError(resp.second)
                    },
                    onComplete = { viewModel.confirmCode(context, code, true) }
                )

                // In this full-height column, weight(1f) takes up all leftover vertical space and
                // pushes the button group toward the bottom.
                Spacer(modifier = Modifier.weight(1f))

                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The click is ignored unless the code has exactly six characters. For
                    // example, "12345" or "1234567" does nothing and gives the user no feedback.
                    SolidButton(
                        stringResource(R.string.confirm),
                        colorResource(id = R.color.list_view_instructions_background),
                        textColor = Color(contrastColor),
                        rounded = true,
                        onClick = {
                            if (code.count() == 6)
                                viewModel.confirmCode(context, code, false)
                        }
                    )

                    Spacer(Modifier.height(32.dp))

                    // Cancel only calls goBack. It does not clear the code or touch the view
                    // model's state.
                    OutlineButton(
                        stringResource(R.string.cancel),
                        colorResource(id = R.color.colorPrimary),
                        colorResource(id = R.color.snapSystemGrey800),
                        true,
                        onClick = { goBack.invoke() }
                    )
                }

                Spacer(Modifier.height(32.dp))
            }

        }

        // Because it is declared after the column, this half-transparent black layer covers the
        // whole screen and sits above the buttons while loading is true.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = .5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colorResource(id = R.color.primary_color))
            }
        }

        // The error is either a string resource id or an arbitrary value shown as text
        error?.let { err ->
            if (err is Int) {
                // Dismissing sets the error to null, so the next emission removes the dialog. The
                // same handler is used for both message forms.
                ErrorAlertDialog(message = err) { viewModel.updateError(null) }
            } else {
                ErrorAlertDialog(message = err.toString()) { viewModel.updateError(null) }
            }
        }
    }
}
