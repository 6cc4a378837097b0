/*
 * The rewards tab's first screen: the school's rewards program and the way in. A signed-in user
 * joins it here; a signed-out user signs in or creates an account first. The rules and
 * regulations, the terms and the privacy policy open their pages.
 */
package com.ixmerex.fan.app.composables.rewards.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.rewards.viewmodel.RewardsOptInViewModel
import com.ixmerex.fan.app.composables.rewards.viewmodel.RewardsOptInViewModel.RewardsRoute
import com.ixmerex.fan.app.widget.composeablewidgets.ErrorAlertDialog
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * goBack leaves the rewards screens. A successful opt-in reaches rewardsHome through the graph's
 * HOME route, so the screen itself does not call it.
 */
@Composable
fun RewardsOptInScreen(
    navController: NavHostController,
    viewModel: RewardsOptInViewModel,
    goBack: () -> Unit,
    @Suppress("UNUSED_PARAMETER") rewardsHome: () -> Unit,
) {
    // The context serves both the account lookup below and optInForRewards, which uses it for the
    // token and the default error text.
    val context = LocalContext.current
    // Collecting both flows makes this screen recompose whenever optInForRewards changes them, and
    // signedIn and the title are read again at each recomposition.
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    // Read each time the screen is composed, so a sign-in on another route shows here on return.
    val signedIn = SnapAccountManager.getInstance(context)?.isSignedIn == true

    // The column takes the scaffold padding before it scrolls and its 16dp margin after, so that
    // margin scrolls with the content.
    ScreenWithTopToolbar(
        title = stringResource(R.string.rewards_title),
        goBack = goBack,
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(painterResource(R.drawable.ic_rewards), contentDescription = null, modifier = Modifier.size(96.dp))
                Spacer(modifier = Modifier.height(16.dp))
                // The configured introduction title is read from the data service on each
                // composition and used when present. A null configuration or a null title falls
                // back to the rewards_title string.
                Text(
                    App.dataService().fetchRewardsConfiguration()?.introductionTitle ?: stringResource(R.string.rewards_title),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(stringResource(R.string.rewards_opt_in_message), textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(24.dp))
                // A signed-in user sees only the opt-in button. A signed-out user sees Sign in and
                // Create account instead, each a route inside this graph.
                if (signedIn) {
                    SolidButton(stringResource(R.string.rewards_opt_in), colorResource(R.color.colorPrimary)) {
                        // The view model gets navController so it can move to HOME itself once the
                        // opt-in succeeds.
                        viewModel.optInForRewards(navController, context)
                    }
                } else {
                    SolidButton(stringResource(R.string.sign_in_lowercase), colorResource(R.color.colorPrimary)) {
                        // Sign in and Create account only navigate, and nothing here waits for
                        // their result.
                        navController.navigate(RewardsRoute.SIGN_IN.route)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlineButton(stringResource(R.string.sso_create_account), colorResource(R.color.colorPrimary)) {
                        navController.navigate(RewardsRoute.CREATE_ACCOUNT_START.route)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Each of the three links pushes its own route, shown whether or not the user is
                // signed in.
                TextButton(onClick = { navController.navigate(RewardsRoute.RULES_AND_REGULATIONS.route) }) {
                    Text(stringResource(R.string.rewards_rules_and_regulations))
                }
                TextButton(onClick = { navController.navigate(RewardsRoute.TERMS_AND_CONDITIONS.route) }) {
                    Text(stringResource(R.string.login_disclaimer_3))
                }
                TextButton(onClick = { navController.navigate(RewardsRoute.PRIVACY_POLICY.route) }) {
                    Text(stringResource(R.string.terms_string_4))
                }
            }
        }
    )

    // optInForRewards sets loading true before the request and false once it returns, so this
    // overlay spans the wait. It is emitted after the toolbar screen.
    if (loading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = colorResource(R.color.colorPrimary))
        }
    }

    // A refused opt-in: the server's message until dismissed.
    error?.let {
        // The message is the server's detail or the error_default text. Dismissing writes null,
        // which removes the dialog.
        ErrorAlertDialog(it) { viewModel.updateError(null) }
    }
}
