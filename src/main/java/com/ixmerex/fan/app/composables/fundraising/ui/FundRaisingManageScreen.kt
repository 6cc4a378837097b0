/*
 * Managing a fundraiser: the way into the fundraising site's page where a participant joins or runs
 * a campaign. Back returns a parent to the fundraising start, everyone else leaves through the
 * host's callback.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.fundraising.viewmodel.FundRaisingViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar

/**
 * FundRaisingViewModel.startRoute makes this the first screen for a student or participant, and
 * FundRaisingScreen opens it on top of the parent's start.
 */
@Composable
fun FundRaisingManageScreen(
    navigation: NavHostController,
    showBackButton: Boolean,
    viewModel: FundRaisingViewModel,
    callback: () -> Unit,
) {
    // The role is read when back is tapped: a parent pops back to the fundraising start below,
    // while everyone else is on their first screen and leaves through the callback.
    ScreenWithTopToolbar(
        title = stringResource(R.string.fundraiser_manage),
        goBack = {
            if (viewModel.isParentRole()) navigation.popBackStack() else callback()
        },
        showBackIcon = showBackButton,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // The heading and the description above the link explain what managing a
                // fundraiser means.
                Text(
                    text = stringResource(R.string.fundraiser_manage_title),
                    color = colorResource(id = R.color.text_color),
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold)
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.fundraiser_manage_desc),
                    color = colorResource(id = R.color.text_color),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(modifier = Modifier.height(24.dp))
                // The way in is clickable text in the system blue rather than a button.
                Text(
                    text = stringResource(R.string.fundraiser_donate_participate),
                    modifier = Modifier.clickable {
                        // The join page is pushed on top of this screen, and its back and close
                        // buttons pop back here.
                        navigation.navigate(FundRaisingRoute.DONATE_MANAGE_DETAILS.route)
                    },
                    color = colorResource(id = R.color.snapSystemBlue600),
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    )
}
