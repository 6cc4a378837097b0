/*
 * The Application: starts logging, the local store and Koin with the app's modules, and offers the
 * app context, the injection component of the activities, the chat client start and the location
 * and geofencing switches that the activities turn on while they are shown.
 */
package com.ixmerex.fan.app

import android.app.Activity
import android.app.Application
import android.content.Context
import io.realm.Realm
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class MainApplication : Application() {

    /** Injects the activities; they declare nothing to inject, so there is nothing to fill in. */
    class AppComponent {
        fun inject(activity: Activity) {}
    }

    /**
     * Location updates and geofencing of the venue features run while an activity is shown. No
     * location provider is part of this build, so these only record the state.
     */
    var locationUpdatesRunning = false
        private set
    var geofencingRunning = false
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        Realm.init(this)
        // A test host creates a new Application per test while Koin is global.
        stopKoin()
        startKoin {
            androidContext(this@MainApplication)
            modules(com.ixmerex.fan.app.modules)
        }
    }

    /** Connects the chat client for the signed-in user; chat is not part of this build. */
    fun initStreamClient() {
        Timber.i("chat client start for %s", App.dataService().fetchSSOUserData()?.email)
    }

    fun startLocationUpdates() {
        locationUpdatesRunning = true
    }

    fun stopLocationUpdates() {
        locationUpdatesRunning = false
    }

    fun startGeofencing() {
        geofencingRunning = true
    }

    fun stopGeofencing() {
        geofencingRunning = false
    }

    companion object {
        private lateinit var instance: MainApplication
        private val component = AppComponent()

        @JvmStatic
        fun getInstance(): MainApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun component(): AppComponent = component
    }
}
