/*
 * Starts the app on the JVM the way Android would, under Robolectric: the stand-in servers (with the
 * data of a seed file), then the launcher activity (or the manifest component named on the command
 * line, with its intent extras), following the activities it hands over to. Taps and typing given on
 * the command line act on the screen in order. Prints the texts on screen and writes a screenshot.
 * Not a test (surefire skips the name); RunApp.main runs it.
 */
package dev

import android.app.Activity
import android.app.Service
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.media.MediaBrowserServiceCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.RoutedMediaController
import stubs.RoutedMediaSession
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack
import stubs.StandInServers
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w411dp-h891dp-xxhdpi",
    shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class, PacedAudioTrack::class]
)
class LaunchApp {
    private lateinit var widgets: LaunchWidgets

    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        StandInServers.start(System.getProperty("app.port", "0").toInt()).use { servers ->
            println("== stand-in servers at ${servers.url()}")
            RunApp.seed?.let { seed(servers, File(it)) }
            hostServices(context)
            widgets = LaunchWidgets(servers)
            val intent = RunApp.intent(context)
            val cls = Class.forName(intent.component!!.className)
            when {
                Activity::class.java.isAssignableFrom(cls) -> showActivity(intent, servers)
                Service::class.java.isAssignableFrom(cls) -> {
                    @Suppress("UNCHECKED_CAST")
                    Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1)
                    settle()
                    println("== started service ${cls.name}")
                }
                AppWidgetProvider::class.java.isAssignableFrom(cls) ->
                    widgets.show(cls, RunApp.steps)?.let { (next, steps) -> showActivity(next, servers, steps) }
                else -> {
                    (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(context, intent)
                    settle()
                    println("== delivered ${intent.action} to ${cls.name}")
                }
            }
        }
    }

    private fun showActivity(first: Intent, servers: StandInServers, steps: List<Pair<String, String>> = RunApp.steps) {
        var intent: Intent? = first
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            settle()
            println("== started ${cls.name}")
            val next = shadowOf(activity).nextStartedActivity
            intent = if (activity.isFinishing && next != null) next else null
        }
        var sent = 0
        for (step in steps) {
            widgets.report()
            val root = current(activity!!)
            val (verb, arg) = step
            if (widgets.step(verb, arg)) {
                settle()
                activity = current(activity)
                continue
            }
            val label = arg.substringBefore('=')
            val nodes = semanticNodes(root.window.decorView)
            val index = nodes.indexOfFirst { node ->
                label in node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            }
            if (index < 0) {
                // Not Compose: a view that reads the label (e.g. the choices of a fragment).
                views(root.window.decorView).first { it is TextView && it.text.toString() == label }.performClick()
                println("== $verb $arg")
                settle()
                activity = current(activity)
                continue
            }
            // A field is the one the label belongs to, or the next one after the label.
            val target = if (verb == "type") generateSequence(nodes[index]) { it.parent }.firstOrNull { SemanticsActions.SetText in it.config }
                ?: nodes.drop(index).first { SemanticsActions.SetText in it.config }
            else generateSequence(nodes[index]) { it.parent }.first { SemanticsActions.OnClick in it.config }
            // "@code" types the last verification code the accounts stand-in sent.
            val text = arg.substringAfter('=').let { if (it == "@code") servers.accounts.outbox.last().code else it }
            if (verb == "type") target.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
            else target.config[SemanticsActions.OnClick].action!!()
            println("== $verb $arg")
            settle()
            activity = current(activity)
            servers.accounts.outbox.drop(sent).forEach { println("== the accounts server sent ${it.purpose} code ${it.code} to ${it.to}") }
            sent = servers.accounts.outbox.size
        }
        widgets.report()
        val screen = current(activity!!)
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("app.screenshot", "target/app-launch.png"))
        out.absoluteFile.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
        screenTexts(screen.window.decorView).forEach { println("  $it") }
    }

    /**
     * What Android does for the app that Robolectric leaves out: WorkManager started (a startup
     * provider does it on a device; Glance draws widgets in it), and each service of the manifest
     * created and handed to bindService callers.
     */
    private fun hostServices(context: android.app.Application) {
        WorkManager.initialize(context, Configuration.Builder().build())
        val services = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (info in services.filter { it.packageName == context.packageName && it.name.startsWith(context.packageName) }) {
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(info.name) as Class<Service>).create().get()
            // The app binds its services as media browsers.
            shadowOf(context).setComponentNameAndServiceForBindService(
                ComponentName(context, info.name), service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
            )
        }
    }

    /** The activity on top: the given one, or the one it started in the meantime. */
    private fun current(activity: Activity): Activity {
        val next = shadowOf(activity).nextStartedActivity ?: return activity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, next).setup().get().also { settle() }
    }

    /**
     * A seed file: {"accounts": [{"email", "password", "firstName", "lastName", "phoneNumber"}],
     * "content": {"<collection>": [documents]}, "prefs": {"<file, or default>": {"<key>": value}}},
     * "files": {"<name>": "<path from the seed file>"}} (served at /v1/files/<name>). In its text,
     * {servers} becomes the stand-ins' address and "{now}" the time (epoch seconds).
     */
    private fun seed(servers: StandInServers, file: File) {
        val json = file.readText().replace("{servers}", servers.url()).replace("\"{now}\"", "${System.currentTimeMillis() / 1000}")
        val seed = JsonParser.parseString(json).asJsonObject
        seed.getAsJsonObject("files")?.entrySet()?.forEach { (name, path) -> servers.content.loadFile(name, file.resolveSibling(path.asString).readBytes()) }
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        seed.getAsJsonArray("accounts")?.forEach {
            val a = it.asJsonObject
            fun f(name: String) = a.get(name)?.asString
            servers.accounts.addAccount(f("email"), f("password"), f("firstName"), f("lastName"), f("phoneNumber"))
        }
        seed.getAsJsonObject("content")?.entrySet()?.forEach { (collection, docs) -> servers.content.load(collection, docs.toString()) }
        seed.getAsJsonObject("prefs")?.entrySet()?.forEach { (file, values) ->
            val prefs = if (file == "default") PreferenceManager.getDefaultSharedPreferences(context)
            else context.getSharedPreferences(file, android.content.Context.MODE_PRIVATE)
            val edit = prefs.edit()
            values.asJsonObject.entrySet().forEach { (key, value) ->
                val v = value.asJsonPrimitive
                if (v.isBoolean) edit.putBoolean(key, v.asBoolean) else edit.putString(key, v.asString)
            }
            edit.commit()
        }
    }

    private fun settle() {
        // Replies from the servers arrive on other threads; animations need the clock to move.
        repeat(20) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    companion object {
        /** The Compose semantics nodes on screen, in screen order. */
        @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
        fun semanticNodes(view: View): List<SemanticsNode> {
            val nodes = mutableListOf<SemanticsNode>()
            fun node(n: SemanticsNode) {
                nodes += n
                n.children.forEach { node(it) }
            }
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is ViewRootForTest) {
                    v.measureAndLayoutForTest()
                    node(v.semanticsOwner.unmergedRootSemanticsNode)
                }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(view)
            return nodes
        }

        /** The visible views, in screen order. */
        fun views(view: View): List<View> =
            if (view.visibility != View.VISIBLE) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

        /** The texts a user sees: TextViews, then the texts of Compose content, in screen order. */
        fun screenTexts(view: View): List<String> {
            val texts = mutableListOf<String>()
            for (v in views(view)) {
                if (v is TextView && v.text.isNotEmpty()) texts += v.text.toString()
                if (v is android.webkit.WebView) texts += "[web page ${shadowOf(v).lastLoadedUrl}]"
            }
            for (n in semanticNodes(view)) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            }
            return texts
        }
    }
}

/**
 * `run-app.sh [component] [key=value ...] [--seed=file] [--tap=text ...] [--type=label=text ...]
 * [--open-notification=title ...] [--wait=seconds ...]`: the component is a class the manifest declares.
 */
object RunApp {
    /** The command line travels as a system property: Robolectric's sandbox loads its own RunApp. */
    private const val ARGS = "app.args"
    private val all get() = System.getProperty(ARGS, "").split('\u0000').filter { it.isNotEmpty() }
    private val args get() = all.filterNot { it.startsWith("--") }
    private val options get() = all.filter { it.startsWith("--") }.map { it.removePrefix("--").split("=", limit = 2) }
    val seed get() = options.firstOrNull { it[0] == "seed" }?.get(1)
    val steps get() = options.filter { it[0] != "seed" }.map { it[0] to it[1] }

    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty(ARGS, args.joinToString("\u0000"))
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        println("RunApp: ${if (result.wasSuccessful()) "OK" else "FAILED"} (${result.runTime} ms)")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    fun intent(context: android.content.Context): Intent {
        val rest = args.toMutableList()
        val intent = if (rest.isNotEmpty() && !rest[0].contains('=')) {
            val name = rest.removeAt(0)
            Intent().setComponent(ComponentName(context, if (name.startsWith(".")) context.packageName + name else name))
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        }
        for (arg in rest) {
            val (key, value) = arg.split("=", limit = 2)
            when {
                key == "action" -> intent.action = value
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        if (intent.component == null) {
            val info = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL).first()
            intent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
        }
        return intent
    }
}
