/*
 * Shows and edits the signed-in user's profile inside a Fragment whose whole view is a Compose
 * tree. onCreateView builds the account, endpoint and cloud-call helpers, wraps them in two view
 * models, and passes them with back and delete-account callbacks to UpdateProfileScreen, which
 * owns a navigation controller for five routes. The main route shows the name, email and phone
 * from the profile view model's flows, puts sign-out behind a dialog, and sends toolbar tabs to
 * password reset or account deletion. Sub-screens drive navigation through the view model's
 * confirmChanges and exit flags, which the main screen clears each time it appears.
 */
package com.ixmerex.fan.app.composables.onboarding.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel.Companion.Source
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapUserProfileMenuBottomSheetDialogFragmentViewModel
import com.ixmerex.fan.app.fragment.account.DeleteAccountFragment
import com.ixmerex.fan.app.navigation.NavigationActivity
import com.ixmerex.fan.app.widget.composeablewidgets.ScreenWithTopToolbar
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager

/**
 * Keeps no fields of its own. All state lives in the two view models and in the Compose state
 * created under onCreateView, so nothing here survives the view being rebuilt.
 */
class SnapUserProfileFragment : Fragment() {

    /**
     * Each route string names one NavHost destination. MAIN is both the start destination and the
     * target that the exit flag pops back to, so renaming it must keep those two uses in step.
     */
    enum class UpdateViews(val route: String) {
        MAIN("main"),
        PERSONAL("personal"),
        CONTACT("contact"),
        RESET_PASSWORD("reset_password"),
        VERIFY("verify")
    }
    // Main Screen
    @Composable
    fun SnapUserProfileMenuBottomSheetDialogFragmentScreen(
        viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
        navController: NavHostController,
        goBack: () -> Unit,
        deleteAccount: () -> Unit
        ) {
        // The labels are read once here so the tab handler further down can tell the tabs apart by
        // comparing text. If both resources resolved to the same text, the reset branch would
        // always win.
        val deleteString = stringResource(R.string.delete)
        val resetString = stringResource(R.string.reset_password)
        // Local, remembered flag that decides whether the sign-out dialog is shown. It resets to
        // false whenever this screen leaves the composition.
        var showDialog by remember { mutableStateOf(false) }
        // The composition's context must be an Activity, because logout later receives it. The
        // cast throws if the screen is hosted any other way.
        val activity = LocalContext.current as Activity
        // Each collected flow triggers a recomposition of this screen when the view model emits a
        // new value, so the cards below always show current data.
        val mobileNumber by viewModel.mobileNumber.collectAsState()
        val email by viewModel.email.collectAsState()
        val firstName by viewModel.firstName.collectAsState()
        val lastName by viewModel.lastName.collectAsState()

        // Runs once each time MAIN enters the composition, including after a pop back to it.
        // Clearing both flags is needed because the navigation effects are keyed on their values.
        // A flag left true would not change when set to true again, so it would never navigate a
        // second time.
        LaunchedEffect(Unit){
            viewModel.updateConfirmChanges(false)
            viewModel.updateExit(false)
        }
        // Besides the body, the toolbar receives the two tab labels and a handler that gets back
        // the chosen label. The back icon is hidden on this screen.
        ScreenWithTopToolbar(title = stringResource(id = R.string.profile), goBack = goBack, showBackIcon = false, {
            Box(Modifier, contentAlignment = Alignment.TopStart){
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .background(colorResource(R.color.dg_background_primary)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Tapping anywhere on the personal card opens the PERSONAL route. The edit
                    // icon inside has no handler of its own.
                    Card(modifier = Modifier
                        .clickable { navController.navigate(UpdateViews.PERSONAL.route) }, RoundedCornerShape(10.dp), border = BorderStroke(1.dp, Color.Gray)
                    ) {
                        Column(modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start) {
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                                Text(text = stringResource(R.string.personal_settings), color = colorResource(R.color.dg_text_primary), fontSize =  20.sp, fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.weight(1f))
                                Image(imageVector = Icons.Default.Edit, contentDescription = null, colorFilter = ColorFilter.tint(
                                    colorResource(
                                        R.color.dg_primary_button
                                    )))
                            }
                            Divider(Modifier.fillMaxWidth().padding(vertical = 8.dp), thickness = 1.dp, color = Color.Gray)
                            Text(stringResource(R.string.name), color = Color.Gray, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The first character of each name, if any. For example, "Sam" and
                                // "Lee" give the initials "SL".
                                val initials = StringBuilder().append(firstName.take(1)).append(lastName.take(1))
                                Card(shape = RoundedCornerShape(25.dp, 25.dp, 25.dp, 25.dp), backgroundColor = Color.Gray) {
                                    Text(text = initials.toString(), modifier = Modifier.padding(8.dp), color = colorResource(R.color.dg_text_primary), fontSize = 16.sp)
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                // When both names are empty this shows a single space, and the
                                // initials badge above is empty.
                                Text(text = "$firstName $lastName", color = colorResource(R.color.dg_text_primary), fontSize = 16.sp)
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // Tapping the contact card opens the CONTACT route, where email and phone are
                    // edited.
                    Card(modifier = Modifier
                        .clickable { navController.navigate(UpdateViews.CONTACT.route) }, RoundedCornerShape(10.dp), border = BorderStroke(1.dp, Color.Gray)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(Modifier.fillMaxWidth(),Arrangement.SpaceBetween, Alignment.CenterVertically) {
                                Text(
                                    text = stringResource(R.string.contact_info),
                                    color = colorResource(R.color.dg_text_primary),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Image(
                                    imageVector = Icons.Default.Edit,
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(
                                        colorResource(
                                            R.color.dg_primary_button
                                        )
                                    )
                                )
                            }
                            Divider(Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp), thickness = 1.dp, color = Color.Gray)
                            Text(
                                text = stringResource(id = R.string.email),
                                color = Color.Gray,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(text = email, color = colorResource(R.color.dg_text_primary), fontSize = 16.sp)
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(text = stringResource(id = R.string.phone_number), color = Color.Gray, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(text = mobileNumber, color = colorResource(R.color.dg_text_primary), fontSize = 16.sp)
                        }
                    }
                    // The weighted spacer takes up the remaining height of the column, which keeps
                    // the sign-out button at the bottom.
                    Spacer(modifier = Modifier.weight(1f))
                    SolidButton(
                        text = stringResource(id = R.string.sign_out),
                        backgroundColor = colorResource(R.color.dg_primary_button),
                        enabled = true,
                        onClick =  {showDialog = true }
                    )
                }
            }
            // On confirm, the dialog is closed before logout runs. Dismissing only clears the flag
            // and leaves the session as it is.
            if(showDialog) {
                SignOutDialog(onDismiss = {showDialog = false},  {
                    showDialog = false
                    viewModel.logout(activity)
                })
            }

        },
            listOf(resetString,deleteString),
            { tab ->
                if(tab == resetString){
                    navController.navigate(UpdateViews.RESET_PASSWORD.route)
                } else if(tab == deleteString){
                    deleteAccount()
                }
            })
    }




    @Composable
    fun UpdateProfileNavigation(
        navController: NavHostController,
        verificationViewModel: VerificationViewModel,
        viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel,
        goBack: () -> Unit,
        deleteAccount: () -> Unit
    ) {
        // Both values come from the profile view model shared by every destination, so any
        // sub-screen can trigger the navigation below by updating them.
        val confirmChanges by viewModel.confirmChanges.collectAsState()
        val exit by viewModel.exit.collectAsState()

        // These flags come from the shared view model, so a sub-screen can request navigation by
        // setting them. Each navigates once when it turns true; exit pops back to MAIN. The MAIN
        // screen resets both flags when it is shown.
        LaunchedEffect(confirmChanges) {
            if (confirmChanges) navController.navigate(UpdateViews.VERIFY.route)
        }
        LaunchedEffect(exit) {
            // With inclusive set to false, every destination above MAIN is removed and MAIN stays
            // on top. For example, the stack MAIN, CONTACT, VERIFY becomes just MAIN.
            if (exit) navController.popBackStack(UpdateViews.MAIN.route, false)
        }

        // Every destination receives the same view model instances, and that sharing is what lets
        // an edit made on one route be read on VERIFY and on MAIN.
        NavHost(navController = navController, startDestination = UpdateViews.MAIN.route) {
            composable(UpdateViews.MAIN.route) {
                SnapUserProfileMenuBottomSheetDialogFragmentScreen(viewModel, navController,goBack, deleteAccount)
            }
            composable(UpdateViews.PERSONAL.route) {
                UpdatePersonal(navController, viewModel)
            }
            composable(UpdateViews.CONTACT.route) {
                ContactInfo(navController, viewModel)
            }
            composable(UpdateViews.RESET_PASSWORD.route) {
                ResetPassword(navController, viewModel)
            }
            // Only VERIFY also receives the verification view model, which is built with the
            // EDIT_PROFILE source.
            composable(UpdateViews.VERIFY.route) {
                VerifyAccount(navController, verificationViewModel, viewModel)
            }
        }
    }


    @Composable
    fun UpdateProfileScreen(viewModel: SnapUserProfileMenuBottomSheetDialogFragmentViewModel, verificationViewModel: VerificationViewModel, goBack: () -> Unit, deleteAccount: () -> Unit) {
        // Remembered so the back stack survives recomposition. A new controller would restart at
        // MAIN.
        val navController = rememberNavController()
        UpdateProfileNavigation(navController, verificationViewModel,viewModel,goBack, deleteAccount)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses requireContext, so this throws if the fragment is not attached when its view is
        // created.
        return ComposeView(requireContext()).apply {
            setContent {
                // The fragment's activity is passed through as-is to each helper. getInstance must
                // return non-null here, because the not-null assertion below throws otherwise.
                // After that assertion the same local value is smart-cast for the second view
                // model.
                val accountManager = SnapAccountManager.getInstance(activity)
                val endpointService = EndpointService(activity)
                val awsCallManager = AwsCallManager(activity)
                // The EDIT_PROFILE source tells this view model it is verifying changes from
                // profile editing.
                val verificationViewModel = VerificationViewModel(
                        accountManager!!,
                        endpointService,
                        awsCallManager, source = Source.EDIT_PROFILE
                )
                val viewModel = SnapUserProfileMenuBottomSheetDialogFragmentViewModel(
                        accountManager,
                        endpointService
                )
                // Remembered so the same lambda instance is passed on each recomposition. If the
                // fragment is detached, activity is null and the call does nothing.
                val goBack = remember<() -> Unit> { {activity?.onBackPressed()} }
                // The host must be a NavigationActivity. A null activity passes the cast and skips
                // navigation, but any other activity type throws when delete is chosen.
                val deleteAccount = remember<() -> Unit> {
                    {
                        (activity as NavigationActivity?)?.navigateToNewScreen(
                            DeleteAccountFragment.newInstance(), null
                        )
                    } }
                UpdateProfileScreen(viewModel, verificationViewModel, goBack, deleteAccount)
            }
        }
    }

}
