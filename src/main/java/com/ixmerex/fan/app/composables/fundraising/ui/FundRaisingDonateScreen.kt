/*
 * Shows the donate screen of the fundraising flow. On entry it asks the view model to load
 * campaigns and observes its campaigns state, showing either an empty-state panel or one clickable
 * card per campaign. Both branches end with a link to the manage-details route. A card tap with a
 * non-empty slug first calls openDetails on the view model, then navigates to the details route.
 * The back action depends on the view model's role check, and the back icon is shown only when
 * showBackButton is true.
 */
package com.ixmerex.fan.app.composables.fundraising.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.fundraising.data.model.CampaignData
import com.ixmerex.fan.app.composables.fundraising.viewmodel.FundRaisingViewModel
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.service.RemoteLogger

/**
 * The screen needs the view model for data and role, the controller for back-stack and route
 * navigation, and a callback that runs only when a user without the parent role presses back.
 */
@Composable
fun FundRaisingDonateScreen(
    viewModel: FundRaisingViewModel,
    showBackButton: Boolean,
    navigation: NavHostController,
    callback: () -> Unit,
) {

    // Each new list the view model publishes recomposes the screen. While the held value is empty,
    // the empty-state branch shows until a non-empty list arrives.
    val campaigns by viewModel.campaigns.collectAsState()

    // Keying on Unit runs the fetch and the two page-view logs once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.getCampaigns()
        // Two page-view events are logged, one specific to this screen and one generic.
        RemoteLogger.logPageView(RemoteLogger.Page.fund_raising_donate_screen)
        RemoteLogger.logGeneralPageView()
    }

    ScreenWithTopToolbar(
        title = stringResource(R.string.fundraiser_donate),
        goBack = {
            if (viewModel.isParentRole()) {
                // Parent-role users go back to the fundraising home route they came from, while
                // everyone else leaves through the host-supplied callback.
                navigation.popBackStack()
            } else {
                callback()
            }
        },
        showBackIcon = showBackButton,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The branch is picked from the list size alone. For example, 0 campaigns gives
                // the empty panel, while 1 or more gives the heading, description and rows.
                if(campaigns.isEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.fundraiser_donate_title_empty),
                            color = colorResource(id = R.color.text_color),
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.SemiBold
                            )
                        )

                        // The spacing is 6dp between title and description, then 24dp around the
                        // illustration and before the link.
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.fundraiser_donate_desc_empty),
                            color = colorResource(id = R.color.text_color),
                            style = MaterialTheme.typography.bodyLarge,
                        )

                        Spacer(modifier = Modifier.height(24.dp))
                        // The image has no content description, so accessibility services skip it.
                        Image(
                            painter = painterResource(id = R.drawable.ic_raise_full),
                            contentDescription = null,
                        )


                        Spacer(modifier = Modifier.height(24.dp))
                        Text(
                            text = stringResource(R.string.fundraiser_donate_participate),
                            modifier = Modifier.clickable {
                                // This route matches the one in the non-empty branch, so users can
                                // reach manage details whether or not any campaigns exist.
                                navigation.navigate(FundRaisingRoute.DONATE_MANAGE_DETAILS.route)
                            },
                            color = colorResource(id = R.color.snapSystemBlue600),
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
                else {
                    // This branch is the list layout, which uses a smaller body style for the
                    // description than the empty panel does.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.fundraiser_donate_title),
                            color = colorResource(id = R.color.text_color),
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.SemiBold
                            )
                        )

                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.fundraiser_donate_desc),
                            color = colorResource(id = R.color.text_color),
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        Spacer(modifier = Modifier.height(16.dp))
                        // spacedBy puts 12dp only between rows. For example, three campaigns get
                        // two 12dp gaps and no gap above the first or below the last.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                                // A plain Column composes every campaign at once in list order,
                                // with no lazy loading and no keys. A long list is therefore fully
                                // measured even when it runs off screen.
                                for (data in campaigns) {
                                    FundraiserRow(
                                        campaignData = data,
                                        viewModel = viewModel,
                                        navigation = navigation,
                                    )
                                }
                        }


                        // A 32dp gap separates the last card from the participate link.
                        Spacer(modifier = Modifier.height(32.dp))
                        Text(
                            text = stringResource(R.string.fundraiser_donate_participate),
                            modifier = Modifier.clickable {
                                // The target is the same as in the empty branch, so the link's
                                // behaviour does not depend on whether campaigns loaded.
                                navigation.navigate(FundRaisingRoute.DONATE_MANAGE_DETAILS.route)
                            },
                            color = colorResource(id = R.color.snapSystemBlue600),
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            }
        }
    )
}


/**
 * Draws one campaign as a card. It receives the shared view model and controller so a tap can hand
 * the chosen slug to the view model before leaving the screen.
 */
@Composable
private fun FundraiserRow(
    campaignData: CampaignData,
    viewModel: FundRaisingViewModel,
    navigation: NavHostController,
    ) {

    // One shape value is used for the card's outline and clipping.
    val cardShape = RoundedCornerShape(16.dp)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // A null or empty slug makes the tap do nothing, with no feedback to the user.
                // openDetails is called before navigate, so whatever it sets up is started before
                // the details route is pushed.
                campaignData.attributes.slug?.let {
                    if (it.isNotEmpty()) {
                        viewModel.openDetails(it)
                        navigation.navigate(FundRaisingRoute.DONATE_DETAILS.route)
                    }
                }
            },
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.4f)) // soft border
    ) {
        // The avatar is a fixed 48dp and the name takes weight 1f, so the name absorbs all
        // remaining width and the arrow stays at the right edge. A null logo falls back to a fixed
        // default image, and a null name shows an empty string, leaving only the image and arrow.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Avatar
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(
                        campaignData.attributes.logo ?: "https://cdn.example/general-url-icons/snap_raise.png"
                    )
                    .crossfade(true)
                    .build(),
                contentDescription = "Badge",
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

            // This 12dp gap separates the round avatar from the name.
            Spacer(modifier = Modifier.width(12.dp))

            // Name text
            Text(
                text = campaignData.attributes.name ?: "",
                modifier = Modifier.weight(1f),
                color = Color.Blue,
                fontSize = 18.sp
            )

            // Because the weighted name fills its slot completely, this 8dp gap is what keeps long
            // names from touching the arrow.
            Spacer(modifier = Modifier.width(8.dp))

            // Arrow icon
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = "Go",
                tint = Color.Blue
            )
        }
    }
}
