/*
 * Hosts the profile-update flow as a nested navigation graph that starts at MAIN and can also
 * reach PERSONAL, CONTACT, RESET_PASSWORD and VERIFY by route. Every screen shares one
 * ProfileViewModel and this controller. The view model's confirmChanges and exit flags trigger two
 * jumps through the effects below.
 */
package com.ixmerex.fan.app.composables.profile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.profile.viewmodel.ProfileViewModel

@Composable
fun UpdateProfileNavigation(
    verificationViewModel: VerificationViewModel,
    viewModel: ProfileViewModel,
    goBack: () -> Unit,
    deleteAccount: () -> Unit,
    gotoTickets: () -> Unit
) {
    // Remembered, so the controller and its back stack survive recomposition; child screens
    // navigate with it.
    val controller: NavHostController = rememberNavController()
    // Both flags are read as Compose state; each navigates once when it turns true, and exit pops
    // back to MAIN.
    val confirmChanges = viewModel.confirmChanges.collectAsState()
    val exit = viewModel.exit.collectAsState()

    // Keyed on the flag, so the effect reruns only when its value changes; a flag that stays true
    // will not push VERIFY again.
    LaunchedEffect(confirmChanges.value) {
        if (confirmChanges.value) controller.navigate(ProfileViewModel.UpdateViews.VERIFY.route)
    }

    LaunchedEffect(exit.value) {
        // Passing false keeps MAIN on the stack and removes only the screens above it.
        if (exit.value) controller.popBackStack(ProfileViewModel.UpdateViews.MAIN.route, false)
    }

    NavHost(controller, startDestination = ProfileViewModel.UpdateViews.MAIN.route) {
        composable(ProfileViewModel.UpdateViews.MAIN.route) {
            UserProfileHomeScreen(viewModel,
                controller,
                goBack = goBack,
                deleteAccount = deleteAccount,
                gotoTickets = gotoTickets)
        }
        composable(ProfileViewModel.UpdateViews.PERSONAL.route) {
            ProfileUpdatePersonalScreen(controller, viewModel)
        }
        composable(ProfileViewModel.UpdateViews.CONTACT.route) {
            ProfileUpdateContactInfo(controller, viewModel)
        }
        composable(ProfileViewModel.UpdateViews.RESET_PASSWORD.route) {
            ProfileResetPasswordScreen(controller, viewModel)
        }
        // Only VERIFY also receives the verificationViewModel.
        composable(ProfileViewModel.UpdateViews.VERIFY.route) {
            ProfileVerifyAccountScreen(controller, verificationViewModel, viewModel)
        }
    }
}
