/*
 * The fundraising start for a parent: a choice between donating to a campaign and managing a
 * fundraiser the family takes part in.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.widget.composeablewidgets.OutlineButton
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton

/**
 * Back leaves the fundraising screens through the host's callback.
 */
@Composable
fun FundRaisingScreen(
    showBackButton: Boolean,
    callback: () -> Unit,
    navigation: NavHostController,
) {
    // goBack is the host's callback itself, so back from this screen leaves the fundraising
    // screens rather than popping a route.
    ScreenWithTopToolbar(
        title = stringResource(R.string.fundraiser),
        goBack = callback,
        showBackIcon = showBackButton,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Donate pushes the DONATE route and keeps this screen below it, so back from
                // there returns here.
                SolidButton(
                    text = stringResource(R.string.fundraiser_donate),
                    backgroundColor = colorResource(id = R.color.primary_color),
                    onClick = { navigation.navigate(FundRaisingRoute.DONATE.route) }
                )
                // Manage pushes MANAGE, where isParentRole makes back pop to this screen instead
                // of calling the callback.
                OutlineButton(
                    text = stringResource(R.string.fundraiser_manage),
                    borderColor = colorResource(id = R.color.primary_color),
                    onClick = { navigation.navigate(FundRaisingRoute.MANAGE.route) }
                )
            }
        }
    )
}
