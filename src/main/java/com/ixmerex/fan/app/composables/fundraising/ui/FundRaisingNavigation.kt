/*
 * Builds the fundraising navigation graph, opening on the screen chosen by the view model's role
 * check. The same view model, nav controller and callback are handed to the screens, so they can
 * move between these routes or leave the flow.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.composables.fundraising.viewmodel.FundRaisingViewModel

@Composable
fun FundRaisingNavigation(viewModel: FundRaisingViewModel, fromBottomNav: Boolean, callback: () -> Unit) {
    // Remembered so the same controller and back stack survive recomposition.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = viewModel.startRoute().route
    ) {
        composable(FundRaisingRoute.HOME.route) {
            FundRaisingScreen(!fromBottomNav, callback, navController)
        }
        composable(FundRaisingRoute.MANAGE.route) {
            // True unless opened from bottom navigation by a non-parent role; e.g.
            // fromBottomNav=true with a non-parent role gives false, while fromBottomNav=false
            // always gives true.
            FundRaisingManageScreen(navController, !fromBottomNav || viewModel.isParentRole(), viewModel, callback)
        }
        composable(FundRaisingRoute.DONATE.route) {
            FundRaisingDonateScreen(viewModel, !fromBottomNav || viewModel.isParentRole(), navController, callback)
        }
        composable(FundRaisingRoute.DONATE_DETAILS.route) {
            FundRaisingDonateDetailsScreen(navController, !fromBottomNav || viewModel.isParentRole(), viewModel.slug)
        }
        composable(FundRaisingRoute.DONATE_MANAGE_DETAILS.route) {
            FundRaisingDonateManageDetailsScreen(navController, !fromBottomNav || viewModel.isParentRole())
        }
    }
}
