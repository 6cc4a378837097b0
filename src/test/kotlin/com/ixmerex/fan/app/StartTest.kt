/*
 * Robolectric checks of the launch path. On a first start, NavigationActivity finishes and starts
 * OnboardingActivity, whose sign-in screen shows the login texts. Once the welcome-viewed
 * preference is set, the launcher stays and shows the school tabs. Each test builds its own
 * activities and tears them down, then idles the main looper so work posted during teardown runs
 * before the next test.
 */
package com.ixmerex.fan.app

import android.content.Context
import com.ixmerex.fan.app.activity.OnboardingActivity
import com.ixmerex.fan.app.navigation.NavigationActivity
import dev.LaunchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartHandsOverToOnboarding() {
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        val activity = controller.get()
        // With no welcome-viewed flag, the launcher finishes itself, and its next started intent
        // names OnboardingActivity by class name.
        assertTrue(activity.isFinishing)
        assertEquals(
            "com.ixmerex.fan.app.activity.OnboardingActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
        controller.destroy()
    }

    @Test
    fun theLauncherLeadsToTheSignInScreen() {
        val launcher = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // Starting onboarding with the launcher's own outgoing intent gives it the same extras the
        // app would pass.
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        val texts = LaunchApp.screenTexts(controller.get().window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Email", "Password", "Log In", "Forgot password?", "Create Account")))
        // The screen's texts must hold the entry "[]" exactly twice; the whole list is the failure
        // message, so a miss shows what was on screen.
        assertEquals(texts.toString(), 2, texts.count { it == "[]" })
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun afterOnboardingTheLauncherShowsTheSchoolTabs() {
        val context = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the flag is stored before the launcher reads it in
        // setup().
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean(context.getString(R.string.pref_key_welcome_viewed), true).commit()
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val texts = LaunchApp.screenTexts(controller.get().window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Fundraiser", "Rewards")))
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }
}
