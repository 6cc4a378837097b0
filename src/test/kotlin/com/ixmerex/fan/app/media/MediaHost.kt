/*
 * What the media tests need of the host beyond Robolectric's defaults: the player service bound the
 * way Android binds it, WorkManager started (Glance runs widget sessions in it; on a device a
 * startup provider starts it), the framework clock set to the real time, widgets placed and read
 * back as the launcher shows them, and small audio and logo files for the content stand-in.
 */
package com.ixmerex.fan.app.media

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.media.MediaBrowserServiceCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.ixmerex.fan.app.composables.mediaplayer.MediaPlayerService
import com.ixmerex.fan.app.composables.mediaplayer.viewmodel.AudioPlayerViewModel
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.StandInServers
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import stubs.SessionService

/** startWork = false: the caller started WorkManager (the start command does). */
class MediaHost(private val servers: StandInServers, startWork: Boolean = true) {
    val context: Application = ApplicationProvider.getApplicationContext()
    val widgets: AppWidgetManager = AppWidgetManager.getInstance(context)
    lateinit var service: ServiceController<MediaPlayerService>

    init {
        val configuration = Configuration.Builder().build()
        if (startWork) WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    /**
     * Sets the framework's clock (which also gives its wall time here) to the real time, for
     * framework date checks such as DateUtils.isToday. Not with an activity shown: its choreographer
     * would then catch up frame by frame.
     */
    fun alignClock() = ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()))

    /** Ends the widgets' Glance sessions, so none draws (and builds a view model) in a later test. */
    fun close() {
        idle(1_000)
        WorkManager.getInstance(context).cancelAllWork().result.get()
        idle(500)
    }

    /** Creates the player service and lets bindService reach it (the view model binds at once). */
    fun startPlayerService(): MediaHost {
        SessionService.session = null
        SessionService.metadata = null
        SessionService.extras = null
        service = Robolectric.buildService(MediaPlayerService::class.java).create()
        val binder = service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, MediaPlayerService::class.java), binder)
        return this
    }

    val player: ExoPlayer
        get() = ReflectionHelpers.getField(service.get(), "player")

    /** The app's player view model (a Koin single), once it reached the service. */
    fun viewModel(): AudioPlayerViewModel = KoinJavaComponent.get<AudioPlayerViewModel>(AudioPlayerViewModel::class.java)
        .also { vm -> settle { ReflectionHelpers.getField<Any?>(vm, "mediaController") != null } }

    /**
     * Places a widget of that receiver as the launcher does: binds the id, then hands the receiver
     * APPWIDGET_UPDATE with the pending result Android gives it (goAsync).
     */
    fun place(receiver: BroadcastReceiver, id: Int) {
        val provider = ComponentName(context, receiver.javaClass)
        shadowOf(widgets).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider })
        shadowOf(widgets).bindAppWidgetId(id, provider)
        pendingResult(receiver)
        receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /** Hands the receiver the pending result Android gives it (goAsync); the broadcast ends when it is finished. */
    fun pendingResult(receiver: BroadcastReceiver): BroadcastReceiver.PendingResult {
        val result = ReflectionHelpers.callStaticMethod<BroadcastReceiver.PendingResult>(
            Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult"), "create",
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(String::class.java, null),
            ClassParameter.from(android.os.Bundle::class.java, null), ClassParameter.from(Boolean::class.java, false))
        ReflectionHelpers.callInstanceMethod<Any>(receiver, "setPendingResult",
            ClassParameter.from(BroadcastReceiver.PendingResult::class.java, result))
        return result
    }

    /** The widget as the launcher shows it. */
    fun widget(id: Int): View? = shadowOf(widgets).getViewFor(id)

    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The widget's tappable controls, in order. */
    fun buttons(view: View?): List<View> = when {
        view == null -> emptyList()
        view.hasOnClickListeners() -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The widget's Glance state as its receivers wrote it. */
    fun state(id: Int): Map<String, Any> = runBlocking {
        getAppWidgetState<Preferences>(context, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id))
    }.asMap().mapKeys { it.key.name }

    /** Lets time pass on the main thread for a while, for work that shows no change. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        settle { System.currentTimeMillis() >= end }
    }

    /** Lets time pass on the main thread (and the clock move) until the condition holds. */
    fun settle(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** One event of the built-in school, starting at epoch (s), as the content server lists it. */
    fun event(id: String, name: String, epoch: Long, attributes: String = "") =
        """{"id":"$id","type":"events","attributes":{"name":"$name","teamName":"Football","teamId":"t1",""" +
            """"epoch":$epoch,"opponentName":"Opponent of $name"$attributes}}"""

    fun loadEvents(vararg events: String) = servers.content.load("schools/AKTECHLIGHT/events", events.joinToString(",", "[", "]"))

    /** Serves a silent 8-bit mono WAV of that length and returns its address. */
    fun audio(name: String, seconds: Int): String {
        val bytes = 8000 * seconds
        val wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + bytes).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(bytes)
        repeat(bytes) { wav.put(128.toByte()) }
        return servers.url() + servers.content.loadFile(name, wav.array())
    }

    /** Serves a small PNG logo of that colour and size and returns its address. */
    fun logo(name: String, color: Int = Color.RED, size: Int = 8): String {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        return servers.url() + servers.content.loadFile(name, png.toByteArray())
    }
}
