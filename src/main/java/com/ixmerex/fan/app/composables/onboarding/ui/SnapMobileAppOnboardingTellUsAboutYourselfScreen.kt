/*
 * Renders an onboarding step where the user picks one of three roles (student, parent or guardian,
 * fan) inside a toolbar screen with a back action. Each role button hands a fixed role key to the
 * view model's choseRole, with the account manager, the context and a callback that moves to the
 * next step. The view model's loading flag switches a centered progress indicator on and off.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingTellUsAboutYourselfViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar

@Composable
fun SnapMobileAppOnboardingTellUsAboutYourselfScreen(
    viewModel: SnapMobileAppOnboardingTellUsAboutYourselfViewModel,
    context: Context,
    accountManager: SnapAccountManager,
    goBack: () -> Unit,
    nextStep: () -> Unit,
) {
    // collectAsState() with no initial value needs a StateFlow, and the by delegate recomposes the
    // screen each time loading changes.
    val loading by viewModel.loading.collectAsState()
    // The toolbar gets an empty title, and its back action only forwards to goBack.
    ScreenWithTopToolbar("", { goBack() }, content = {
        Column(
            Modifier
                .fillMaxSize()
                .background(colorResource(R.color.snap_mobile_app_dark_grey))
        ) {

            // weight(1f) gives this column the height left in the outer column, so verticalScroll
            // scrolls the headings and buttons inside that space when they are taller than the
            // screen.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                Spacer(Modifier.height(16.dp))

                Text(
                    text = stringResource(R.string.snap_mobile_app_onboarding_tell_us_about_yourself_header),
                    color = colorResource(R.color.white),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(32.dp))

                Text(
                    text = stringResource(R.string.snap_mobile_app_onboarding_tell_us_about_yourself_body),
                    color = colorResource(R.color.white),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(32.dp))

                // The three role buttons differ only in their label and the key string passed to
                // choseRole, which is how the view model tells the roles apart.
                OutlineButton(
                    text = stringResource(R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_student),
                    colorResource(R.color.white),
                    colorResource(R.color.white), true,
                    onClick = {
                        viewModel.choseRole(context, "student_choice", accountManager) {
                            // nextStep is not called here; it is passed as a callback, so
                            // navigation happens only if and when choseRole invokes it.
                            nextStep()
                        }
                    }
                )

                Spacer(Modifier.height(32.dp))

                OutlineButton(
                    text = stringResource(R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_parent),
                    colorResource(R.color.white),
                    colorResource(R.color.white), true,
                    onClick = {
                        viewModel.choseRole(context, "parent_guardian_choice", accountManager) {
                            nextStep()
                        }
                    }
                )

                Spacer(Modifier.height(32.dp))

                OutlineButton(
                    text = stringResource(R.string.snap_mobile_app_onboarding_tell_us_about_yourself_my_role_fan),
                    colorResource(R.color.white),
                    colorResource(R.color.white), true,
                    onClick = {
                        viewModel.choseRole(context, "fan_choice", accountManager) {
                            nextStep()
                        }
                    }
                )

                Spacer(Modifier.height(32.dp))

                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = colorResource(R.color.snap_mobile_app_grey)
                    )
                ) {

                }
            }
        }

        // Loading overlay drawn on top of the whole screen content
        if (loading) {
            // Box is only composed while loading is true; fillMaxSize with center alignment puts
            // the indicator in the middle of the content area.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // The indicator has no progress value, so it spins indeterminately until loading
                // turns false and the Box leaves composition.
                CircularProgressIndicator(color = colorResource(R.color.blue_app))
            }
        }
    })
}
