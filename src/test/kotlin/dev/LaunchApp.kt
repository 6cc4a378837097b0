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
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.media.MediaBrowserServiceCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.ixmerex.fan.app.overlayBuiltInSchool
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import stubs.RoutedMediaController
import stubs.RoutedMediaSession
import stubs.RoutedTransportControls
import stubs.PacedAudioTrack
import stubs.StandInServers
import java.io.File
import java.time.Duration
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
                    widgets.show(cls, RunApp.steps) { report(servers) }?.let { (next, steps) -> showActivity(next, servers, steps) }
                else -> {
                    (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(context, intent)
                    settle()
                    println("== delivered ${intent.action} to ${cls.name}")
                }
            }
        }
    }

    private fun showActivity(first: Intent, servers: StandInServers, steps: List<Pair<String, String>> = RunApp.steps) {
        launch(first)
        follow()
        report(servers)
        for ((verb, arg) in steps) {
            if (!widgets.step(verb, arg)) {
                // "@code" types the last verification code the accounts stand-in sent.
                val text = arg.substringAfter('=').let { if (it == "@code") servers.accounts.outbox.last().code else it }
                val label = arg.substringBefore('=')
                // The top window first: a dialog answers before the screen below it.
                val acted = if (verb == "tap" && label.startsWith("@")) { touch(label); true } else
                    checkNotNull(windows().asReversed().firstNotNullOfOrNull { act(it, verb, label, text) }) { "nothing on screen reads \"$label\"" }
                println(if (acted) "== $verb $arg" else "== $verb $label: disabled")
            }
            settle()
            follow()
            report(servers)
        }
        val screen = windows()
        val root = screen.first()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in screen) {
            val params = window.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            val at = placed(window, root)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        save(bitmap)
        for (window in screen) {
            val type = (window.layoutParams as WindowManager.LayoutParams).type
            println(if (window === root) "== on screen: ${stack.last().get().javaClass.name}" else if (type == WindowManager.LayoutParams.TYPE_APPLICATION) "== a dialog above it:" else "== a popup above it:")
            screenTexts(window).forEach { println("  $it") }
        }
    }

    /** The activities of the task, the one on screen last, as Android keeps them. */
    private val stack = mutableListOf<ActivityController<out Activity>>()

    /**
     * Starts an activity the way Android does for this intent and the activity's launch mode: a new
     * one on top; where an instance is kept (FLAG_ACTIVITY_CLEAR_TOP, singleTask) those above it
     * finished; the new intent handed to an instance on top for a single-top launch.
     */
    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val mode = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val singleTop = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK
        val kept = stack.indexOfLast { it.get().javaClass == cls }
        if ((intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK) && kept >= 0) {
            while (stack.size > kept + 1) finish(stack.last())
            if (!singleTop) finish(stack.last())
        }
        val top = stack.lastOrNull()
        if (singleTop && top?.get()?.javaClass == cls) {
            top.newIntent(intent)
            if (top.state.isAtLeast(Lifecycle.State.RESUMED)) top.pause()
            else top.restart()
            top.resume()
            println("== new intent to ${cls.name}")
        } else {
            top?.pause()
            stack += Robolectric.buildActivity(cls, intent).setup()
            top?.stop()
            println("== started ${cls.name}")
        }
        settle()
    }

    /** The app's activities are all lifecycle owners. */
    private val ActivityController<out Activity>.state get() = (get() as LifecycleOwner).lifecycle.currentState

    private fun finish(activity: ActivityController<out Activity>) {
        stack.remove(activity)
        val state = activity.state
        if (state.isAtLeast(Lifecycle.State.RESUMED)) activity.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) activity.stop()
        activity.destroy()
        println("== finished ${activity.get().javaClass.name}")
    }

    /**
     * Follows what the activities did: each one they started comes on top; each one that
     * finished goes, and the one below it is shown again (resumed).
     */
    private fun follow() {
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val finished = stack.lastOrNull { it.get().isFinishing }
            when {
                next != null -> launch(next)
                finished != null -> {
                    val wasTop = finished === stack.last()
                    finish(finished)
                    if (wasTop && stack.isNotEmpty()) stack.last().restart().resume()
                    settle()
                }
                else -> return
            }
        }
    }

    /** The windows on screen: the top activity's, then the dialogs and popups above it. */
    private fun windows(): List<View> {
        val decor = stack.last().get().window.decorView
        return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .dropWhile { it !== decor }.filter { it.visibility == View.VISIBLE }
    }

    /** Where the window manager puts a window on the screen: by its gravity and offsets (dialogs in the middle). */
    private fun placed(window: View, root: View): Rect {
        val params = window.layoutParams as WindowManager.LayoutParams
        val at = Rect()
        Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, root.width, root.height), params.x, params.y, at)
        return at
    }

    /** `@X,Y`: a finger on that point of the screenshot, in the top window there. */
    private fun touch(point: String) {
        val (x, y) = point.removePrefix("@").split(",").map { it.trim().toFloat() }
        val screen = windows()
        val (window, at) = screen.map { it to placed(it, screen.first()) }.last { (_, at) -> at.contains(x.toInt(), y.toInt()) }
        press(window, x - at.left, y - at.top)
    }

    /** A finger down and up at that point of the window. */
    private fun press(window: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }
            window.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * Taps or types into what reads the label in this window, the first enabled one where several
     * do, as a finger only moves enabled controls: true where it acted, false where all that read the
     * label are disabled, null where nothing does.
     */
    private fun act(window: View, verb: String, label: String, text: String): Boolean? {
        val nodes = semanticNodes(window)
        fun says(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        // A field is the one the label belongs to, or the next one after the label.
        val action = if (verb == "type") SemanticsActions.SetText else SemanticsActions.OnClick
        val controls = nodes.withIndex().filter { label in says(it.value) }.mapNotNull { (index, node) ->
            generateSequence(node) { it.parent }.firstOrNull { action in it.config }
                ?: if (verb == "type") nodes.drop(index).firstOrNull { action in it.config } else null
        }
        val views = views(window).filter { it is TextView && it.text.toString() == label }
        if (controls.isNotEmpty() || views.isNotEmpty()) {
            val control = controls.firstOrNull { SemanticsProperties.Disabled !in it.config }
            if (verb == "type") control?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(text))
            else control?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
            // Not Compose: a view that reads the label (e.g. the choices of a fragment, a dialog's buttons).
            val view = if (control == null) views.firstOrNull { it.isEnabled } else null
            view?.performClick()
            return control != null || view != null
        }
        // Words inside a longer text, such as a link: a finger lands on them.
        val words = nodes.firstOrNull { node -> says(node).any { label in it } } ?: return null
        val layouts = mutableListOf<TextLayoutResult>()
        words.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val middle = layouts.first().layoutInput.text.text.indexOf(label) + label.length / 2
        val at = words.positionInWindow + layouts.first().getBoundingBox(middle).center
        press(window, at.x, at.y)
        return true
    }

    /**
     * What reached the stand-in servers since the last report, the codes the accounts server sent,
     * the notifications the app has posted and the alarms it has set.
     */
    private var requestsShown = 0
    private var codesShown = 0

    private fun report(servers: StandInServers) {
        widgets.report()
        servers.requests.drop(requestsShown).forEach { println("== $it") }
        requestsShown = servers.requests.size
        servers.accounts.outbox.drop(codesShown).forEach { println("== the accounts server sent ${it.purpose} code ${it.code} to ${it.to}") }
        codesShown = servers.accounts.outbox.size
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

    /**
     * A seed file: {"accounts": [{"email", "password", "firstName", "lastName", "phoneNumber", "occupation"}],
     * "school": {fields laid over the built-in school}, "content": {"<collection>": [documents]},
     * "google": {"subject", "email", "givenName", "familyName"}: the account Google's credential prompt gives,
     * "prefs": {"<file, or default>": {"<key>": value}}, "files": {"<name>": "<path from the seed file>"}}
     * (served at /v1/files/<name>). In its text, {servers} becomes the stand-ins' address and "{now}"
     * the time (epoch seconds).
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
                .occupation = f("occupation")
        }
        seed.getAsJsonObject("school")?.let { overlayBuiltInSchool(it) }
        seed.getAsJsonObject("google")?.let { g ->
            fun f(name: String) = g.get(name)?.asString
            CredentialProviderPlayServicesImpl.chooseAccount(f("subject"), f("email"), f("givenName"), f("familyName"))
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

    private val scratch = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    private fun settle() {
        // Replies from the servers arrive on other threads; animations need the clock to move.
        // Task by task up to 100 ms on: each frame moves the clock on, so an endless animation (a popup
        // polls its place every frame) keeps tasks due without end, and idling the looper would not return.
        val looper = ShadowLooper.shadowMainLooper()
        repeat(20) {
            val end = SystemClock.uptimeMillis() + 100
            while (SystemClock.uptimeMillis() <= end && (!looper.isIdle || looper.nextScheduledTaskTime.toMillis() in 1..end)) looper.runOneTask()
            if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
            // The windows draw, as on a device each frame (the host never does): Compose tells a popup
            // where its anchor is only then, and the popup shows its content once it knows.
            if (stack.isNotEmpty()) windows().forEach { it.draw(Canvas(scratch)) }
            Thread.sleep(50)
        }
    }

    companion object {
        /** Writes the screenshot. */
        fun save(bitmap: Bitmap) {
            val out = File(System.getProperty("app.screenshot", "target/app-launch.png"))
            out.absoluteFile.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${out.absolutePath}")
        }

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
 * `run-app.sh [component] [key=value ...] [--seed=file] [--tap=text or @x,y ...] [--type=label=text ...]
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
