/*
 * Runs the sign-in and first-run setup flow as a Compose navigation graph: login, account creation
 * and verification, password reset and web pages, then two selection screens that host Android
 * fragments before exit is called. FanXMobileAppOnboarding creates the nav controller, gives it to
 * the hosting activity and renders FanXMobileAppOnboardingNavigation. That function holds the
 * state the routes share: the entered email, whether the event-type screen was finished, and the
 * selected-item counts each fragment reports. On entering the Teams or Demographics route,
 * verifyNextStep reads the school and arenas, updates venue and tag preferences, and returns a
 * segment to show or null, in which case the flow jumps to Home. FragmentContainer embeds a
 * fragment in a FrameLayout and enables Finish only when something is selected.
 */
package com.ixmerex.fan.app.activity

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountEnterInfoScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountStartScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingCreateAccountVerifyScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingForgotPasswordScreen
import com.ixmerex.fan.app.composables.onboarding.ui.SnapMobileAppOnboardingIntroScreen
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountEnterInfoViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountStartViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingCreateAccountVerifyViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppOnboardingForgotPasswordViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.SnapMobileAppSSOSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.fragment.SegmentFragment
import com.ixmerex.fan.app.model.Segment
import com.ixmerex.fan.app.model.SegmentManager
import com.ixmerex.fan.app.service.UiUtil
import com.ixmerex.fan.app.utils.EnabledFeaturesUtil
import com.ixmerex.fan.app.widget.composeablewidgets.FullScreenWebView
import com.ixmerex.fan.app.widget.composeablewidgets.SolidButton
import com.ixmerex.fan.model.realm.Arena
import com.ixmerex.fan.model.realm.School
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.aws.AwsCallManager
import io.realm.Sort

@Composable
fun FanXMobileAppOnboarding(
    snapAccountManager: SnapAccountManager,
    endpointService: EndpointService,
    callManager: AwsCallManager,
    sharedPreferences: SharedPreferences,
    exit: () -> Unit,
    showTeams: Boolean = false
) {
    // The controller is also stored on the hosting activity when the context is an
    // OnboardingActivity, so code there can navigate this graph; with any other context the
    // assignment is skipped.
    val navController = rememberNavController()
    (LocalContext.current as? OnboardingActivity)?.navController = navController

    Box(modifier = Modifier.fillMaxSize()) {
        FanXMobileAppOnboardingNavigation(navController, snapAccountManager, endpointService, callManager, sharedPreferences, exit, showTeams)
    }
}

@Composable
fun FanXMobileAppOnboardingNavigation(
    navController: NavHostController,
    snapAccountManager: SnapAccountManager,
    endpointService: EndpointService,
    callManager: AwsCallManager,
    sharedPreferences: SharedPreferences,
    exit: () -> Unit,
    showTeams: Boolean,
) {
    // enteredEmail carries an address from the login or create-account routes to the enter-info
    // and web login routes; it uses plain remember, so it resets to empty when the activity is
    // recreated, while firstFragmentShown is saveable and survives recreation.
    val myContext = LocalContext.current
    val enteredEmail = remember { mutableStateOf("") }
    var firstFragmentShown by rememberSaveable { mutableStateOf(false) }

    // Both segments are built on every composition of this function, with false passed to
    // buildSegmentFor; verifyNextStep later changes the selected state of the event-type items
    // directly.
    val segmentManager = SegmentManager(myContext)
    val eventTypeSegment = segmentManager.buildSegmentFor(UiUtil.SegmentType.EVENT_TYPES, false)
    val demographicsSegment = segmentManager.buildSegmentFor(UiUtil.SegmentType.DEMOGRAPHICS, false)

    /*
        ---------------------------------------------------------------
        ---------------------- TAGS FRAGMENT --------------------------
        ---------------------------------------------------------------
     */
    val eventTypeSelectedItems = remember {
        mutableIntStateOf(0)
    }
    // The fragment object is created anew each time this function composes, so FragmentContainer's
    // update block may find a different instance under its tag and replace it. Back press does
    // nothing here, while the demographics fragment's back press returns to Teams.
    val eventTypeFragment = SegmentFragment.newInstance(
        eventTypeSegment,
        true,
        false,
        object : SegmentFragment.FragmentCallback {
            override fun onBackPressed() {
            }

            // The reported count decides whether Finish is enabled in FragmentContainer; a null
            // size leaves the last count unchanged.
            override fun onSegmentItemsSize(size: Int?) {
                size?.let {
                    eventTypeSelectedItems.intValue = it
                }
            }
        })

    /*
        ---------------------------------------------------------------
        -------------------- AFFILIATES FRAGMENT ----------------------
        ---------------------------------------------------------------
     */
    val demographicsSelectedItems = remember {
        mutableIntStateOf(0)
    }
    val demographicsFragment = SegmentFragment.newInstance(
        demographicsSegment,
        true,
        true,
        object : SegmentFragment.FragmentCallback {
            override fun onBackPressed() {
                // Clearing the flag before returning to Teams makes verifyNextStep take the
                // event-type branch again, so with more than two items they are deselected anew.
                firstFragmentShown = false
                navController.navigate(OnboardingScreenRoute.TEAMS.route)
            }

            override fun onSegmentItemsSize(size: Int?) {
                size?.let {
                    demographicsSelectedItems.intValue = it
                }
            }
        })

    /*
        ---------------------------------------------------------------
        ------------------------ NAVHOST ------------------------------
        ---------------------------------------------------------------
     */
    NavHost(
        navController = navController,
        startDestination = if (showTeams) OnboardingScreenRoute.TEAMS.route else OnboardingScreenRoute.LOGIN.route
    ) {

        // View models are remembered per back-stack entry, so they survive recomposition of the
        // route, but each navigate call adds a fresh entry with a fresh model.
        composable(OnboardingScreenRoute.LOGIN.route) {
            // LOGIN SCREEN
            val myViewModel = remember { SnapMobileAppSSOSignInViewModel(snapAccountManager, endpointService, callManager) }
            // For a guest, the account manager and the rewards store both record the guest choice
            // before going to Teams. For an address that needs web sign-in, the email is kept in
            // enteredEmail first, and the web login opens only when OK is pressed in the dialog.
            SnapMobileAppOnboardingIntroScreen(
                viewModel = myViewModel,
                forgotPassWordClicked = { navController.navigate(OnboardingScreenRoute.FORGOT_PASSWORD.route) },
                createAccountClicked = { navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT.route) },
                loginSuccess = { navController.navigate(OnboardingScreenRoute.TEAMS.route) },
                showSnapDomainEmailLogin = { email ->
                    // put email to string to populate the webview url
                    enteredEmail.value = email
                    val alertDialogBuilder = AlertDialog.Builder(myContext)
                    alertDialogBuilder.setMessage(R.string.dialog_snapraise_redirect_message);
                    alertDialogBuilder.setPositiveButton(R.string.btn_ok) { dialog, _ ->
                        dialog.dismiss()
                        navController.navigate(OnboardingScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route)
                    }
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                },
                termsClicked = { navController.navigate(OnboardingScreenRoute.TERMS_OF_SERVICE.route) },
                privacyClicked = { navController.navigate(OnboardingScreenRoute.PRIVACY_POLICY.route) },
                guestClicked = {
                    snapAccountManager.setIsAGuestUser(true)
                    RewardsPersistence(myContext).setGuestClicked(true)
                    navController.navigate(OnboardingScreenRoute.TEAMS.route)
                },
                notConfirmed = { navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT_CONFIRM.route) },
                resetPasswordNoConfirm = { navController.navigate(OnboardingScreenRoute.FORGOT_PASSWORD.route) }
            )
        }

        composable(OnboardingScreenRoute.CREATE_ACCOUNT.route) {
            // CREATE ACCOUNT SCREEN
            val myViewModel = remember { OnboardingCreateAccountStartViewModel(snapAccountManager, endpointService) }
            // saveEmail writes the same address to enteredEmail and to both email fields of the
            // account manager; the forgot-password route later reads snapAccountManager.email.
            SnapMobileAppOnboardingCreateAccountStartScreen(
                viewModel = myViewModel,
                alreadyHaveAccount = { navController.navigate(OnboardingScreenRoute.LOGIN.route ) },
                goBack = { navController.navigate(OnboardingScreenRoute.LOGIN.route ) },
                doNextStep = { navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT_ENTER_INFO.route) },
                forgotPassword = { navController.navigate(OnboardingScreenRoute.FORGOT_PASSWORD.route) },
                saveEmail = { enteredEmail.value = it; snapAccountManager.email = it; snapAccountManager.userEnteredEmail = it }
            )
        }

        composable(OnboardingScreenRoute.CREATE_ACCOUNT_ENTER_INFO.route) {
            // CREATE ACCOUNT ENTER INFO SCREEN
            val myViewModel = remember { OnboardingCreateAccountEnterInfoViewModel(snapAccountManager) }
            // This reads the email set by CREATE_ACCOUNT through saveEmail. It is empty if
            // that step never set it.
            val email = enteredEmail.value
            // Only a successful save moves on to verification; a failed save leaves the user on
            // this screen.
            SnapMobileAppOnboardingCreateAccountEnterInfoScreen(
                viewModel = myViewModel,
                email = email,
                goBack = { navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT.route) },
                createAccountSuccess = { wasSaveSuccessful ->
                    if (wasSaveSuccessful)
                        navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT_CONFIRM.route)
                }
            )
        }

        composable(OnboardingScreenRoute.CREATE_ACCOUNT_CONFIRM.route) {
            // CREATE ACCOUNT VERIFICATION
            val verifyViewModel = remember { OnboardingCreateAccountVerifyViewModel(snapAccountManager, endpointService, callManager) }
            // The CREATE_ACCOUNT source separates this verification from the one the
            // forgot-password route builds with FORGOT_PASSWORD.
            val verificationViewModel = VerificationViewModel(
                snapAccountManager,
                endpointService,
                callManager,
                VerificationViewModel.Companion.Source.CREATE_ACCOUNT
            )
            SnapMobileAppOnboardingCreateAccountVerifyScreen(
                viewModel = verifyViewModel,
                verificationViewModel = verificationViewModel,
                goBack = { navController.navigate(OnboardingScreenRoute.CREATE_ACCOUNT_ENTER_INFO.route) },
                success = { navController.navigate(OnboardingScreenRoute.TEAMS.route) }
            )
        }

        composable(OnboardingScreenRoute.FORGOT_PASSWORD.route) {
            // FORGOT PASSWORD SCREENS
            val forgotPasswordViewModel = remember { SnapMobileAppOnboardingForgotPasswordViewModel(snapAccountManager, endpointService, callManager) }
            val verificationViewModel = VerificationViewModel(
                snapAccountManager,
                endpointService,
                callManager,
                VerificationViewModel.Companion.Source.FORGOT_PASSWORD
            )
            // Email and code are read from the account manager when this route composes, and a
            // null code becomes an empty string. successOrCancel sends a completed reset to Teams
            // and a cancel to Login.
            val forgotEmail = snapAccountManager.email
            val forgotCode = snapAccountManager.code ?: ""
            SnapMobileAppOnboardingForgotPasswordScreen(
                viewModel = forgotPasswordViewModel,
                passedEmail = forgotEmail,
                passedCode = forgotCode,
                verificationViewModel = verificationViewModel,
                successOrCancel = { wasSaveSuccessful ->
                    if (wasSaveSuccessful)
                        navController.navigate(OnboardingScreenRoute.TEAMS.route)
                    else
                        navController.navigate(OnboardingScreenRoute.LOGIN.route)

                }
            )
        }

        composable(OnboardingScreenRoute.DEMOGRAPHICS.route) {
            // The check runs once per back-stack entry. A non-null result shows the demographics
            // fragment; otherwise a LaunchedEffect navigates to Home, so navigation runs as an
            // effect rather than in the composition body.
            val nextSegment = remember { verifyNextStep(1, sharedPreferences, "last_onboarding_date", eventTypeSegment, firstFragmentShown, myContext, demographicsSegment) }
            if (nextSegment != null) {
                // Finish saves the demographics selection before leaving for Home.
                FragmentContainer(
                    fragment = demographicsFragment,
                    selectedCount = demographicsSelectedItems.intValue,
                    containerId = 2,
                    callback = {
                        demographicsFragment.saveSelection()
                        navController.navigate(OnboardingScreenRoute.HOME.route)
                    })
            }
            else
                LaunchedEffect(Unit) { navController.navigate(OnboardingScreenRoute.HOME.route) }
        }

        composable(OnboardingScreenRoute.TEAMS.route) {
            // Teams runs the same check but only tests for null: whichever segment comes back, the
            // event-type fragment is shown here. Example: with affiliations disabled for the
            // school, every path through verifyNextStep returns null, so the flow goes straight to
            // Home.
            val nextSegment = remember { verifyNextStep(1, sharedPreferences, "last_onboarding_date", eventTypeSegment, firstFragmentShown, myContext, demographicsSegment) }
            if (nextSegment == null) {
                LaunchedEffect(Unit) { navController.navigate(OnboardingScreenRoute.HOME.route) }
            }
            else {

                // Finish saves the event-type selection and sets firstFragmentShown before going
                // to Demographics, so the check there skips the deselection branch and stores the
                // item keys instead.
                FragmentContainer(
                    fragment = eventTypeFragment,
                    selectedCount = eventTypeSelectedItems.intValue,
                    containerId = 1,
                    callback = {
                        eventTypeFragment.saveSelection()
                        firstFragmentShown = true
                        navController.navigate(OnboardingScreenRoute.DEMOGRAPHICS.route)
                    }
                )
            }
        }

        composable(OnboardingScreenRoute.HOME.route) {
            // exit runs once per entry into Home, from an effect, not on each recomposition.
            LaunchedEffect(Unit) { exit() }
        }

        composable(OnboardingScreenRoute.TERMS_OF_SERVICE.route) {
            // Closing pops back to whichever route opened the page; the privacy page below works
            // the same way.
            FullScreenWebView(
                link = "https://www.company.example/disclosures/app-terms-conditions/",
                close = { navController.popBackStack() }
            )
        }

        composable(OnboardingScreenRoute.PRIVACY_POLICY.route) {
            FullScreenWebView(
                link = "https://www.company.example/disclosures/app-privacy-policy/",
                close = { navController.popBackStack() }
            )
        }

        composable(OnboardingScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route) {
            // The host depends on whether builtInAppId contains the checked marker, ignoring case.
            // The email is encoded with Uri.encode before it replaces %s, so a plus sign in the
            // address, for example, becomes %2B instead of being read as a space.
            val myLink = if ( App.builtInAppId().contains("AKTECHLIGHT", ignoreCase = true) )
                "https://accounts.staging.company.example/login?email=%s&consumer=sma ".replace("%s", Uri.encode(enteredEmail.value))
            else
                "https://accounts.company.example/login?email=%s&consumer=sma ".replace("%s", Uri.encode(enteredEmail.value))

            // Closing clears the stored email, so a later visit does not reuse it.
            FullScreenWebView(
                link = myLink,
                close = {
                    enteredEmail.value = ""
                    navController.popBackStack()
                }
            )
        }
    }
}

/**
 * Decides which selection screen, if any, onboarding shows next, and changes app-wide venue state,
 * preferences and notification tags along the way. It returns null when the school's reset request
 * is newer than the stored onboarding date, or when neither segment qualifies. singleVenue is the
 * arena count treated as a single venue; both callers pass 1.
 */
internal fun verifyNextStep(
    singleVenue: Int,
    preferences: SharedPreferences,
    lastOnboardingDateKey: String,
    eventTypeSegment: Segment,
    firstFragmentShown: Boolean,
    myContext: Context,
    demographicsSegment: Segment
): Segment? {
    var tempSegment: Segment?
    val school: School = App.dataService().fetchSchool()
    val arenas: List<Arena> = App.dataService().fetchAllArenas("name", Sort.ASCENDING)

    // Example with singleVenue 1: one arena marks the app single-venue and stores that arena's id
    // as selectedArena; three arenas mark it multi-venue and leave the stored id alone. With no
    // arenas the app is marked multi-venue and nothing is stored.
    App.setIsMultiVenue(arenas.size != singleVenue)
    if (arenas.size == singleVenue) {
        preferences.edit()
            .putString("selectedArena", arenas[0].id)
            .apply()
    }

    // A missing preference reads as 0, so the check below passes only when the school has no reset
    // date or a reset date of 0.
    val lastOnboardingDate: Long = preferences.getLong(lastOnboardingDateKey, 0)
    val resetOnboardingDate: Long? = school.resetOnboardingRequestDate

    // Example: a stored date of 400 and a reset date of 500 gives 400 < 500, so every step is
    // skipped and null is returned. A stored date of 600 passes, and the segments are examined.
    if ((resetOnboardingDate == null) || (resetOnboardingDate == 0L || lastOnboardingDate >= resetOnboardingDate)) {

        // With more than two event-type items and the first screen not yet finished, every item is
        // deselected and eventTypeSegment is returned only if affiliations are enabled. Otherwise every
        // item key is stored and tags are registered.
        if (eventTypeSegment.segmentItems.size > 2 && !firstFragmentShown) {
            // When isEmpty() is true here despite more than two items, control falls through to
            // the demographics check and no preferences are written.
            if (!eventTypeSegment.isEmpty()) {
                for (item in eventTypeSegment.segmentItems)
                    item.setSelected(false)

                return if (EnabledFeaturesUtil.isAffiliationsEnabled(school) && !firstFragmentShown)
                    eventTypeSegment
                else
                    null
            }
        }
        else {
            // A HashSet keeps one entry per key, so two items with the same key store that key
            // once.
            val selectedCategories: MutableSet<String> = HashSet()
            for (item in eventTypeSegment.segmentItems)
                selectedCategories.add(item.key)

            // commit writes synchronously and returns whether the write succeeded; notification
            // tags are registered again only when it returns true.
            if (preferences
                    .edit()
                    .putStringSet(
                        ContextCompat.getString(
                            myContext,
                            R.string.snap_mobile_app_last_selected_categories_preference_key
                        ),
                        selectedCategories
                    )
                    .commit())
                    App.mobileService().registerTags(UiUtil.getNotificationTags(myContext))
        }

        // Demographics is offered only when it is non-empty and affiliations are enabled for the
        // school; this holds whether or not the event-type branch stored keys above.
        if (!demographicsSegment.isEmpty()) {
            if (EnabledFeaturesUtil.isAffiliationsEnabled(school))
                tempSegment = demographicsSegment
            else
                tempSegment = null
        }
        else
            tempSegment = null
    }
    else
        tempSegment = null

    return tempSegment
}

/**
 * Hosts a fragment inside Compose, with a Finish button below it that calls callback only when
 * selectedCount is non-zero. Nothing is attached when the context is not an AppCompatActivity,
 * because the fragment manager is then null.
 */
@Composable
fun FragmentContainer(
    fragment: Fragment,
    selectedCount: Int, containerId: Int,
    callback: () -> Unit ) {

    val localContext = LocalContext.current
    val fragmentManager = (localContext as? AppCompatActivity)?.supportFragmentManager
    // Example: an instance whose class is SegmentFragment, with containerId 2, gets the tag
    // SegmentFragment_2, which keeps the Teams and Demographics fragments apart in one fragment
    // manager.
    val fragmentTag = fragment::class.java.simpleName +"_"+ containerId

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        AndroidView(
            modifier = Modifier.weight( 1f ),
            factory = { context ->
                FrameLayout(context).apply {
                    // The container id is the number passed in, 1 for Teams and 2 for
                    // Demographics, and replace finds the container by this id.
                    id = containerId
                    // The transaction is posted so it runs after the FrameLayout is attached and
                    // can be found by id. A fragment still registered under the tag is removed
                    // first, then this instance is added. commitNowAllowingStateLoss applies each
                    // change at once and does not throw if the activity state was already saved.
                    post {
                        if ( fragmentManager != null ) {
                            val existing = fragmentManager.findFragmentByTag(fragmentTag)
                            if ( existing != null )
                                fragmentManager.beginTransaction().remove( existing ).commitNowAllowingStateLoss()

                            fragmentManager.beginTransaction()
                                .replace(containerId, fragment, fragmentTag)
                                .setReorderingAllowed(true)
                                .commitNowAllowingStateLoss()
                        }
                    }
                }
            },
            update = {
                if ( fragmentManager != null ) {
                    // On recomposition the fragment is replaced only when the tag points at
                    // another object, such as an instance from an earlier composition; the same
                    // instance is left in place.
                    val existing = fragmentManager.findFragmentByTag(fragmentTag)
                    if ( existing != fragment )
                        fragmentManager.beginTransaction()
                            .replace(containerId, fragment, fragmentTag)
                            .setReorderingAllowed(true)
                            .commitNowAllowingStateLoss()
                }
            }
        )

        Box(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Both the enabled flag and the click handler test selectedCount, so callback never
            // runs with nothing selected.
            SolidButton(
                text = stringResource(id = R.string.snap_mobile_app_general_finish),
                borderColor = colorResource(id = R.color.app_color_60fold_border_unused),
                backgroundColor = colorResource(id = R.color.app_color_60fold_border_unused),
                textColor = colorResource(id = R.color.app_color_120fold_general_text_white),
                enabled = selectedCount != 0,
                onClick = {
                    if (selectedCount != 0) callback()
                }
            )
        }
    }

}
