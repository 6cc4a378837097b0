/*
 * Renders the signed-in user's profile screen from `ProfileViewModel` state and routes each user
 * action out of it. Name, email, mobile number and loading state are collected from the view model
 * as Compose state, so any change to them recomposes the screen. The personal-details and contact
 * cards and the reset-password menu item navigate to view-model routes through `navController`.
 * Account deletion and tickets are handed to caller callbacks. Sign-out goes through a
 * confirmation dialog, then sets loading and calls `logout` with the hosting `Activity`, and a
 * dimmed overlay with a spinner covers the content while `loading` is true.
 */
package com.ixmerex.fan.app.composables.profile.ui

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.onboarding.ui.SignOutDialog
import com.ixmerex.fan.app.composables.profile.viewmodel.ProfileViewModel
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.utils.tickets.TicketsUtils
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import java.util.Locale

@Composable
fun UserProfileHomeScreen(viewModel: ProfileViewModel, navController: NavHostController, goBack: () -> Unit, deleteAccount: () -> Unit, gotoTickets: () -> Unit) {
    // These two localized labels serve as the menu items and as the keys that `onMenuItemClick`
    // matches against. Because the comparison is by text, the `when` branches stay in step with
    // whatever the resources resolve to.
    val deleteString = stringResource(R.string.delete_account_mixed_case)
    val resetString = stringResource(R.string.sma_update_reset_password)

    // Controls whether `SignOutDialog` is shown. Plain `remember` keeps it across recompositions
    // but not across configuration changes.
    var showDialog by remember { mutableStateOf(false) }

    // This is a hard cast. The screen must be composed where `LocalContext` is an `Activity`, or
    // the cast throws `ClassCastException`; the `Activity` is later passed to `logout`.
    val activity = LocalContext.current as Activity

    val mobileNumber by viewModel.mobileNumber.collectAsState()
    // `email`, `firstName` and `lastName` fall back to an empty string when the flow holds null.
    // The initials and text code below therefore only ever sees strings.
    val email = viewModel.email.collectAsState().value ?: ""
    val firstName = viewModel.firstName.collectAsState().value ?: ""
    val lastName = viewModel.lastName.collectAsState().value ?: ""
    val loading by viewModel.loading.collectAsState()

    // One contrasting colour derived from R.color.text_color is shared by both buttons.
    val contrastingColor = DynamicColorUtil.BestContrastingColor(ContextCompat.getColor(LocalContext.current, R.color.text_color))

    // The `Unit` key makes this run once each time the screen enters composition, not on every
    // recomposition. It clears the confirm-changes and exit flags in the view model before the
    // user can open an edit route.
    LaunchedEffect(Unit, block = {
        viewModel.updateConfirmChanges(false)
        viewModel.updateExit(false)
    })


    ScreenWithTopToolbar(
        title = stringResource(R.string.profile_title),
        goBack = goBack,
        content = {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                // `padding` comes before `background`, so only the area inside the 16dp inset is
                // painted white.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(colorResource(R.color.white)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The whole card is the tap target, so tapping anywhere on it, not just the
                    // edit icon, navigates to the personal-details route.
                    Card(
                        modifier = Modifier.clickable {
                            navController.navigate(ProfileViewModel.UpdateViews.PERSONAL.route)
                        },
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, Color.Gray)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Row (
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    stringResource(R.string.sma_update_personal_details),
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // The weighted spacer takes all leftover row width, which pushes
                                // the edit icon to the end whatever the title length.
                                Spacer(Modifier.weight(1f))
                                Image(
                                    imageVector = Icons.Default.Edit,
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(colorResource(R.color.primary_color)))
                            }
                            Divider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                color = Color.Gray,
                                thickness = 1.dp
                            )
                            Text(stringResource(R.string.name), color = Color.Gray, fontSize = 15.sp, fontWeight = FontWeight.Bold)

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Builds up to two initials from the first character of each name,
                                // for example "Ada" and "Lovelace" give "AL". An empty first name
                                // with "Lovelace" gives "L", and two empty names give an empty
                                // string, leaving a padded grey badge with no text.
                                val initials = StringBuilder()
                                if (firstName.isNotEmpty()) {
                                    initials.append(firstName.first())
                                }
                                if (lastName.isNotEmpty()) {
                                    initials.append(lastName.first())
                                }
                                Card(
                                    shape = RoundedCornerShape(25.dp, 25.dp, 25.dp, 25.dp),
                                    backgroundColor = Color.Gray
                                ) {
                                    Text(
                                        initials.toString(),
                                        modifier = Modifier.padding(8.dp),
                                        color = colorResource(R.color.white),
                                        fontSize = 16.sp
                                    )
                                }
                                Spacer(Modifier.width(8.dp))
                                // The space is always inserted, so with both names empty this
                                // shows a single space, and with one empty it shows a leading or
                                // trailing space.
                                Text(
                                    "$firstName $lastName",
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Card(
                        modifier = Modifier.clickable {
                            // This card mirrors the personal card but navigates to the contact
                            // route and shows email and phone.
                            navController.navigate(ProfileViewModel.UpdateViews.CONTACT.route)
                        },
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, Color.Gray)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row (
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    stringResource(R.string.sma_update_contact_info),
                                    color = colorResource(R.color.snapSystemGrey800),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(Modifier.weight(1f))
                                Image(imageVector = Icons.Default.Edit,
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(colorResource(R.color.primary_color)))
                            }
                            Divider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                color = Color.Gray,
                                thickness = 1.dp
                            )
                            Text(stringResource(R.string.email), color = Color.Gray, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(
                                email,
                                color = colorResource(R.color.snapSystemGrey800),
                                fontSize = 16.sp
                            )
                            Spacer(Modifier.height(16.dp))
                            Text(stringResource(R.string.sma_update_phone), color = Color.Gray, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            // The mobile number is shown exactly as the view model holds it, with
                            // no formatting here.
                            Text(
                                mobileNumber,
                                color = colorResource(R.color.snapSystemGrey800),
                                fontSize = 16.sp
                            )
                        }
                    }
                    // The column fills the screen, so this weighted spacer pushes the buttons
                    // below it to the bottom.
                    Spacer(Modifier.weight(1f))

                    // This is re-evaluated on each recomposition; when ticketing is off, the
                    // button and its trailing spacer are both omitted.
                    if(TicketsUtils.isTicketingEnabled()) {
                        // `Locale.ROOT` makes the uppercase conversion independent of the device
                        // locale, so locale-specific casing rules such as Turkish dotted i do not
                        // change the label.
                        SolidButton(
                            stringResource(R.string.access_tickets).uppercase(
                                Locale.ROOT),
                            colorResource(R.color.primary_color),
                            textColor = Color(contrastingColor)
                        ) { gotoTickets() }
                        Spacer(Modifier.size(8.dp))
                    }

                    // Tapping sign-out only opens the confirmation dialog; the logout itself
                    // happens in the dialog's confirm callback.
                    SolidButton(
                        stringResource(R.string.sign_out),
                        colorResource(R.color.primary_color),
                        textColor = Color(contrastingColor)
                    ) { showDialog = true }
                    Spacer(Modifier.size(8.dp))
                }
                // The overlay is declared after the column inside the same `Box`, so it draws on
                // top of it with a half-transparent black fill.
                if (loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = colorResource(R.color.snapSystemBlue600))
                    }
                }
            }
            if(showDialog) {
                // The first callback only hides the dialog. The second hides it and then starts
                // the logout.
                SignOutDialog(
                    { showDialog = false },
                    {
                        showDialog = false
                        // Loading is set before `logout` so the overlay appears while logout runs.
                        // Nothing on this screen sets it back to false; that is left to the view
                        // model.
                        viewModel.updateLoading(true)
                        viewModel.logout(activity)
                    }
                )
            }
        },
        menuItems = listOf(resetString, deleteString),
        onMenuItemClick = {
            when (it) {
                // The clicked item is compared by string equality with the labels above. If both
                // resources resolved to the same text, the reset branch would always win, since
                // `when` takes the first match.
                resetString -> {
                    navController.navigate(ProfileViewModel.UpdateViews.RESET_PASSWORD.route)
                }
                deleteString -> {
                    // Account deletion is delegated to the caller rather than navigated to through
                    // `navController` like the other actions.
                    deleteAccount()
                }
            }
        }
    )
}
