/*
 * Hosts the Compose login flow. onCreate reads two launch flags from the intent, builds the
 * account, endpoint and AWS dependencies, and passes them with several view models to
 * FanXMobileAppLogin. The OnboardingActivityViewModel checks the next step at startup and supplies the
 * intent used when the flow ends. finishActivity can be reached from the next button or from the
 * Compose callback. It launches that intent, increments a stored launch counter and closes this
 * screen. Location updates and geofencing run only while the activity is resumed, alongside a
 * FullStory page view.
 */
package com.ixmerex.fan.app.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.preference.PreferenceManager
import com.ixmerex.fan.app.MainApplication
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.app.composables.login.viewmodel.LoginForgotPasswordViewModel
import com.ixmerex.fan.app.composables.login.viewmodel.LoginSignInViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.OnboardingActivityViewModel
import com.ixmerex.fan.app.composables.onboarding.viewmodel.VerificationViewModel
import com.ixmerex.fan.app.composables.rewards.data.RewardsPersistence
import com.ixmerex.fan.app.composables.signInWithGoogle.data.dataStore.SignInWithGoogleDataStore
import com.ixmerex.fan.app.composables.signInWithGoogle.viewmodel.SignInWithGoogleViewModel
import com.ixmerex.fan.app.databinding.ActivityOnboardingBinding
import com.ixmerex.fan.app.model.SegmentManager
import com.ixmerex.fan.app.utils.DynamicColorUtil
import com.ixmerex.fan.app.utils.NoLongerSupportedUtils
import com.ixmerex.fan.service.EndpointService
import com.ixmerex.fan.service.RemoteLogger
import com.ixmerex.fan.service.aws.AwsCallManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    /**
     * Created lazily so the activity context exists first. This one instance is shared by both
     * activity view models and the Compose content.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            this
        )
    }
    /**
     * Built on first use. verifyNextStep in onCreate and getIntent in finishActivity use this same
     * instance.
     */
    private val viewModel: OnboardingActivityViewModel by lazy {
        OnboardingActivityViewModel(
            SegmentManager(this),
            sharedPreferences
        )
    }
    /**
     * Inflated once, on first access. Its root becomes the content view and the target of the
     * insets listener.
     */
    private val binding: ActivityOnboardingBinding by lazy {
        ActivityOnboardingBinding.inflate(
            layoutInflater
        )
    }

    /**
     * Both flags default to false when the intent extra is absent. The create flag also decides
     * which intent finishActivity builds.
     */
    private var doFromNotSignedInCreate = false
    private var doFromNotSignedInSignIn = false
    override fun onPause() {
        // Page tracking, location and geofencing stop before super.onPause, mirroring onResume,
        // which starts them after super.onResume.
        fsHelper.endFullStoryPageView()
        (application as MainApplication).stopLocationUpdates()
        (application as MainApplication).stopGeofencing()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        fsHelper.startFullStoryPageView(RemoteLogger.Page.fanx_login_page)

        (application as MainApplication).startLocationUpdates()
        (application as MainApplication).startGeofencing()
    }

    /**
     * This is initialised with the instance, so it exists before onCreate, onResume or onPause can
     * use it.
     */
    private val fsHelper = FullStoryAnalyticsHelper()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RemoteLogger.logPageView(RemoteLogger.Page.fanx_login_page)
        RemoteLogger.logGeneralPageView()

        // Injection runs before any view or view model setup below.
        MainApplication.component().inject(this)

        //Clear arena
        lifecycleScope.launch(Dispatchers.IO){
            // The key is overwritten rather than removed, so later readers get the all-locations
            // value instead of a missing entry.
            sharedPreferences.edit().putString("selectedArena", "ALL_LOCATIONS").apply()
        }

        window.statusBarColor = ContextCompat.getColor(
            this@LoginActivity,
            R.color.colorPrimary
        )

        // These flags are read before setContent because the Compose content captures them, as
        // does finishActivity.
        doFromNotSignedInCreate = intent.getBooleanExtra(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_CREATE, false)
        doFromNotSignedInSignIn = intent.getBooleanExtra(OnboardingActivityViewModel.FROM_NOT_SIGNED_IN_SIGN_IN, false)

        setContentView(binding.root)
        // The text colour is chosen to contrast with the primary colour, so it stays readable
        // whatever that colour is.
        binding.nextButton.setTextColor(
            DynamicColorUtil.BestContrastingColor(
                ContextCompat.getColor(
                    this,
                    R.color.primary_color
                )
            )
        )

        binding.nextButton.setOnClickListener {
            finishActivity()
        }

        // getInstance may return null. The !! below throws in that case, before any
        // view model is created.
        val accountManager = SnapAccountManager.getInstance(this)
        val service = EndpointService(this)
        val awsCallManager = AwsCallManager(this)
        // A single store instance is given to the sign-in, Google sign-in and Google verification
        // view models, so all three share its state.
        val signInWithGoogleDataStore = SignInWithGoogleDataStore()
        val loginVM = LoginSignInViewModel(accountManager!!, service, awsCallManager, signInWithGoogleDataStore)
        val googleLoginVM =  SignInWithGoogleViewModel(accountManager, awsCallManager, signInWithGoogleDataStore)
        // The two VerificationViewModel instances differ in their Source. Only the Google one
        // receives the shared data store.
        val googleVerificationVM = VerificationViewModel(accountManager, service, awsCallManager, VerificationViewModel.Companion.Source.GOOGLE_LOGIN, signInWithGoogleDataStore)
        val verificationVM = VerificationViewModel(accountManager, service, awsCallManager, VerificationViewModel.Companion.Source.FORGOT_PASSWORD)
        val forgotPasswordVM = LoginForgotPasswordViewModel(accountManager, service, awsCallManager)
        val onboardingVM = OnboardingActivityViewModel(
            SegmentManager(this),
            sharedPreferences
        )
        binding.composeContent.setContent{
            FanXMobileAppLogin(
                loginVM,
                googleLoginVM,
                googleVerificationVM,
                verificationVM,
                forgotPasswordVM,
                onboardingVM,
                accountManager,
                sharedPreferences,
                exit = {finishActivity()},
                showTeams = {
                    val onboardingActivityIntent = Intent(this, OnboardingActivity::class.java)
                    onboardingActivityIntent.putExtra(OnboardingActivity.showTeams, true)
                    startActivity(onboardingActivityIntent)
                },
                showVerify = { },
                createAccountClicked = {
                    val onboardingActivityIntent = Intent(this, OnboardingActivity::class.java)
                    onboardingActivityIntent.apply{
                        // This opens OnboardingActivity with no extras, unlike the team callback,
                        // which sets showTeams to true.
                        startActivity(this@apply)
                    }
                },
                doFromNotSignedInCreate = doFromNotSignedInCreate,
                doFromNotSignedInSignIn = doFromNotSignedInSignIn
            )
        }

        // This runs on every creation, after the Compose content is set.
        viewModel.verifyNextStep(this) {}
        // Only the bottom padding changes, to the navigation bar height. The insets are returned
        // as received, so child views still get them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
            insets
        }

    }

    private fun finishActivity() {
        // The target intent depends on doFromNotSignedInCreate. For example, a launch with the
        // create extra set to true passes true here.
        startActivity(viewModel.getIntent(this, doFromNotSignedInCreate))

        // Read, add one, write back: a stored count of 2 becomes 3 on each finish.
        NoLongerSupportedUtils.setNotSupportedLaunchCount(this, NoLongerSupportedUtils.getNotSupportedLaunchCount(this) + 1)

        // finish is called after starting the next screen, so the login screen does not stay on
        // the back stack.
        finish()
    }

    // What SnapMobileAppSSOSignInFragment asks of a login activity that hosts it, acted out on this
    // activity's login routes.
    /** The controller of the login routes; FanXMobileAppLogin sets it. */
    internal var navController: NavHostController? = null

    fun endTextOnClick() = finishActivity()

    fun showForgotPassword() { navController?.navigate(LoginScreenRoute.FORGOT_PASSWORD.route) }

    fun showCreateAccount() { navController?.navigate(LoginScreenRoute.CREATE_ACCOUNT.route) }

    /** The web sign-in route reads the email from the rewards settings, as the intro screen's own dialog leaves it. */
    fun showSnapDomainLogin(email: String) {
        RewardsPersistence(this).setEmail(email)
        navController?.navigate(LoginScreenRoute.SNAP_MOBILE_APP_ONBOARDING_WEBVIEW.route)
    }

    fun doTermsOfService() { navController?.navigate(LoginScreenRoute.TERMS_OF_SERVICE.route) }

    fun doPrivacyPolicy() { navController?.navigate(LoginScreenRoute.PRIVACY_POLICY.route) }

    /** Nothing, as for this activity's own intro screen (its showVerify callback is empty). */
    fun doVerifyAccount() {}
}
