/*
 * The donate page of one campaign, by its slug, on the fundraising site in a web view. Back and the
 * web view's close button return to the campaign list.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.SnapUrls
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar

@Composable
fun FundRaisingDonateDetailsScreen(
    navigation: NavHostController,
    showBackButton: Boolean,
    slug: String,
) {
    ScreenWithTopToolbar(
        title = stringResource(R.string.fundraiser_donate),
        goBack = { navigation.popBackStack() },
        showBackIcon = showBackButton,
        content = { paddingValues ->
            Box(modifier = Modifier.padding(paddingValues)) {
                FullScreenWebView(link = SnapUrls.FUNDRAISING_DONATE + slug, close = { navigation.popBackStack() })
            }
        }
    )
}
