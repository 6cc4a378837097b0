/*
 * Stands in for Android's media session service (system_server), which the host does not run:
 * Robolectric's MediaSession and MediaController are not joined, so nothing a controller sends
 * reaches the session. These shadows join the process's session to every controller: transport
 * controls, commands and media buttons go to the session's callback on its handler, and
 * controllers read the session's metadata and extras. Playback state already travels through
 * androidx.media's own in-process binder.
 */
package stubs

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

object SessionService {
    var session: MediaSession? = null
    var metadata: MediaMetadata? = null
    var extras: Bundle? = null

    /** Runs a command on the session's callback, on the handler the session gave it. */
    fun send(command: (MediaSession.Callback) -> Unit) {
        val handler = session?.let { ReflectionHelpers.getField<Handler?>(it, "mCallback") } ?: return
        val callback = ReflectionHelpers.getField<MediaSession.Callback>(handler, "mCallback")
        handler.post { command(callback) }
    }
}

@Implements(MediaSession::class)
class RoutedMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var real: MediaSession

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
    }

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        reflector(SessionReflector::class.java, real).setCallback(callback, handler)
        SessionService.session = real
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        SessionService.metadata = metadata
    }

    @Implementation
    protected fun setExtras(extras: Bundle?) {
        SessionService.extras = extras
    }

    @Implementation
    protected fun getCurrentControllerInfo() =
        MediaSessionManager.RemoteUserInfo("com.ixmerex.fan.app", 0, 0)
}

@Implements(MediaController::class)
class RoutedMediaController : ShadowMediaController() {
    @Implementation
    override fun getMetadata(): MediaMetadata? = SessionService.metadata

    @Implementation
    override fun getExtras(): Bundle? = SessionService.extras

    @Implementation
    protected fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) = SessionService.send { it.onCommand(command, args, cb) }

    @Implementation
    protected fun dispatchMediaButtonEvent(keyEvent: KeyEvent): Boolean {
        SessionService.send { it.onMediaButtonEvent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)) }
        return true
    }
}

@Implements(MediaController.TransportControls::class)
class RoutedTransportControls {
    @Implementation protected fun play() = SessionService.send { it.onPlay() }
    @Implementation protected fun pause() = SessionService.send { it.onPause() }
    @Implementation protected fun stop() = SessionService.send { it.onStop() }
    @Implementation protected fun seekTo(pos: Long) = SessionService.send { it.onSeekTo(pos) }
    @Implementation protected fun fastForward() = SessionService.send { it.onFastForward() }
    @Implementation protected fun rewind() = SessionService.send { it.onRewind() }

    @Implementation
    protected fun playFromMediaId(mediaId: String?, extras: Bundle?) = SessionService.send { it.onPlayFromMediaId(mediaId, extras) }
}
