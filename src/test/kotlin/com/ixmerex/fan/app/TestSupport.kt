package com.ixmerex.fan.app

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixmerex.fan.app.account.SnapAccountManager
import com.ixmerex.fan.model.realm.School
import io.realm.Realm
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import stubs.StandInServers

/**
 * Starts the stand-in servers for each test and points the app at them. Each test is a fresh
 * install: the account manager is a process-wide singleton, so none is kept from an earlier test.
 */
class StandInServersRule : ExternalResource() {
    lateinit var servers: StandInServers

    override fun before() {
        forgetAccountManager()
        servers = StandInServers.start(0)
    }

    override fun after() {
        servers.close()
        forgetAccountManager()
    }

    private fun forgetAccountManager() =
        SnapAccountManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until the condition holds (server replies arrive on other threads). */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Lays these fields over the built-in school's asset and keeps the result in the store. */
fun overlayBuiltInSchool(fields: JsonObject) {
    val context = MainApplication.getAppContext()
    val school = JsonParser.parseString(context.assets.open(App.builtInAppId() + ".json").reader().readText()).asJsonObject
    fields.entrySet().forEach { (name, value) -> school.add(name, value) }
    App.dataService().fetchBuiltInSchool()
    Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(Gson().fromJson(school, School::class.java)) }
}
