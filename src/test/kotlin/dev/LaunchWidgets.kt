/*
 * The home screen and the system around a run of the start command (LaunchApp), with the media
 * tests' host (MediaHost): a widget of the app placed as a launcher places it, its texts printed,
 * its controls tapped and it drawn into the screenshot; the notifications the app posted and the
 * alarms it set, printed after each step; a notification opened; time let pass on the clock, firing
 * the alarms due in it.
 */
package dev

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixmerex.fan.app.media.MediaHost
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import stubs.StandInServers
import java.time.Duration

class LaunchWidgets(servers: StandInServers) {
    /** LaunchApp started WorkManager and binds the player service. */
    private val host = MediaHost(servers, startWork = false)
    private val context = host.context
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** The placed widget's id; 0 for none. */
    private var id = 0

    /**
     * Places a widget of that receiver and runs the steps on it until one opens an activity: returns
     * that activity's intent with the steps left, or null when the run ends on the widget.
     */
    fun show(receiver: Class<*>, steps: List<Pair<String, String>>, report: () -> Unit): Pair<Intent, List<Pair<String, String>>>? {
        host.alignClock()
        id = 1
        host.place(receiver.getDeclaredConstructor().newInstance() as BroadcastReceiver, id)
        steady()
        println("== placed widget $id of ${receiver.name}")
        printWidget()
        report()
        for ((i, step) in steps.withIndex()) {
            val (verb, arg) = step
            if (verb == "tap") tap(arg) else check(step(verb, arg)) { "--$verb: not on a widget" }
            shadowOf(context).nextStartedActivity?.let { return it to steps.drop(i + 1) }
            report()
        }
        screenshot()
        return null
    }

    /** --open-notification=Title or --wait=seconds (false for other steps). */
    fun step(verb: String, arg: String): Boolean {
        when (verb) {
            "open-notification" -> {
                notifications.first { title(it) == arg }.contentIntent.send()
                println("== open-notification $arg")
            }
            "wait" -> {
                val due = alarms.scheduledAlarms.filter { until(it) <= arg.toLong() * 1000 }
                ShadowSystemClock.advanceBy(Duration.ofSeconds(arg.toLong()))
                println("== wait $arg s")
                for (alarm in due) {
                    alarms.fireAlarm(alarm)
                    println("== fired the alarm of ${receiver(alarm)}")
                }
                steady()
                printWidget()
            }
            else -> return false
        }
        return true
    }

    /** The notifications the app has posted and the alarms it has set. */
    fun report() {
        if (notifications.isEmpty()) println("== no notifications")
        notifications.forEach { println("== notification \"${title(it)}\": ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}") }
        if (alarms.scheduledAlarms.isEmpty()) println("== no alarms")
        alarms.scheduledAlarms.forEach {
            val s = until(it) / 1000
            println("== alarm of ${receiver(it)} in ${s / 3600} h ${s / 60 % 60} min ${s % 60} s")
        }
    }

    private fun widget(): View? = if (id == 0) null else host.widget(id)

    private fun printWidget() = widget()?.let { w -> println("== widget $id:"); host.texts(w).forEach { println("  $it") } }

    /** Taps the widget's control that reads or is described as label, or shows the icon of that name. */
    private fun tap(label: String) {
        val view = LaunchApp.views(widget()!!).first {
            (it as? TextView)?.text?.toString() == label || it.contentDescription?.toString() == label ||
                it is ImageView && ReflectionHelpers.getField<Int>(it, "mResource").let { id -> id != 0 && context.resources.getResourceEntryName(id) == label }
        }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        println("== tap $label")
        steady()
        printWidget()
    }

    private fun title(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    private fun receiver(alarm: ScheduledAlarm) =
        alarm.operation?.let { shadowOf(it).savedIntent.let { intent -> intent.component?.className ?: intent.action } } ?: alarm.tag

    /**
     * Milliseconds from now until the alarm is due. The app sets wall-clock alarms by the host's
     * clock (it reads the time outside the framework), which --wait does not move.
     */
    private fun until(alarm: ScheduledAlarm) =
        alarm.triggerAtTime - if (alarm.type <= AlarmManager.RTC) System.currentTimeMillis() else SystemClock.elapsedRealtime()

    /** Lets the main thread run until the widget, the notifications and the alarms held still for 2 s. */
    private fun steady() {
        var last: List<Any?>? = null
        var since = 0L
        host.settle {
            val now = host.texts(widget()) + notifications.map { title(it) } + alarms.scheduledAlarms.map { it.triggerAtTime }
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            }
            (id == 0 || host.texts(widget()).isNotEmpty()) && System.currentTimeMillis() - since > 2_000
        }
    }

    /** Draws the widget at a launcher's 4x3 cells. */
    private fun screenshot() {
        val view = widget() ?: return
        val density = context.resources.displayMetrics.density
        view.measure(View.MeasureSpec.makeMeasureSpec((360 * density).toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec((240 * density).toInt(), View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.LTGRAY) }.let { view.draw(it) }
        LaunchApp.save(bitmap)
    }
}
