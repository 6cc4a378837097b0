/*
 * Runs audio playback as a media browser service. An ExoPlayer plays a progressive HTTP stream,
 * and a MediaSessionCompat exposes play, pause, stop, seek and custom commands to controllers and
 * media buttons. Start intents reach onStartCommand, which forwards them through the session's
 * transport controls to the same callbacks. Player events come back through playerListener into
 * updatePlaybackState, which publishes the state to the session and then rebuilds or cancels the
 * media notification. The current AudioResource rides in the session extras so the notification
 * can fetch its banner off the main thread. onCreate must run before any callback, because it
 * creates the session, controller and player.
 */
package com.ixmerex.fan.app.composables.mediaplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.navigation.NavigationActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import java.net.URL

/**
 * One fixed id, so that startForeground, notify and cancel all address the same single
 * notification.
 */
private const val NOTIFICATION_ID = 7283

// Whether the service is currently alive
private var isRunning: Boolean = false

/*
 * Shared keys for the audio player: the ACTION and GET strings name commands sent to it,
 * AUDIO_RESOURCE and POSITION label their payloads, and the METADATA_KEY values tag extra fields
 * carried with a track.
 */
internal const val MEDIA_SESSION_TAG = "AudioPlayerService"
/**
 * Must match the channel registered in createNotificationChannel, or notifications built in
 * createNotification have no channel to post to.
 */
internal const val NOTIFICATION_CHANNEL_ID = "audio_player_channel"
internal const val ACTION_STOP = "com.ixmerex.fan.app.action.STOP"
internal const val ACTION_PLAY = "com.ixmerex.fan.app.action.PLAY"
internal const val ACTION_PAUSE = "com.ixmerex.fan.app.action.PAUSE"
internal const val ACTION_JUMP_BACKWARD = "com.ixmerex.fan.app.action.JUMP_BACKWARD"
internal const val ACTION_JUMP_FORWARD = "com.ixmerex.fan.app.action.JUMP_FORWARD"
internal const val ACTION_JUMP_TO_BEGINNING = "com.ixmerex.fan.app.action.JUMP_TO_BEGINNING"
internal const val ACTION_JUMP_TO_END = "com.ixmerex.fan.app.action.JUMP_TO_END"
/**
 * Handled only in onStartCommand, which reads the target position in milliseconds from the
 * POSITION extra.
 */
internal const val ACTION_SEEK_TO = "com.ixmerex.fan.app.action.SEEK_TO"
/**
 * Each GET command name is also used as the key of its reply bundle, so a caller reads the answer
 * with the same string it sent.
 */
internal const val GET_CURRENT_POSITION = "com.ixmerex.fan.app.GET_CURRENT_POSITION"
internal const val GET_TRACK_DURATION = "com.ixmerex.fan.app.GET_TRACK_DURATION"
internal const val AUDIO_RESOURCE = "AUDIO_RESOURCE"
internal const val POSITION = "POSITION"
internal const val METADATA_KEY_AUDIO_STATE = "com.ixmerex.fan.app.audio_state"
internal const val METADATA_KEY_EVENT_NAME = "com.ixmerex.fan.app.event_name"
internal const val METADATA_KEY_BANNER_URL = "com.ixmerex.fan.app.banner_url"
internal const val METADATA_KEY_BANNER_EXTERNAL_URL = "com.ixmerex.fan.app.banner_external_url"
internal const val METADATA_KEY_AUDIO_START_TIME = "com.ixmerex.fan.app.audio_start_time"
internal const val METADATA_KEY_AUDIO_END_TIME = "com.ixmerex.fan.app.audio_end_time"
internal const val METADATA_KEY_AUDIO_EVENT_ID = "com.ixmerex.fan.app.audio_event_id"
/**
 * Marks a duration that is not known yet; real durations are zero or more, so this negative value
 * cannot be mistaken for one.
 */
internal const val DURATION_NOT_SET = -1L

/**
 * Lifetime is bounded by onCreate, which assigns the lateinit fields and the player, and
 * onDestroy, which releases the player and the session.
 */
class MediaPlayerService : MediaBrowserServiceCompat() {

    private lateinit var notificationManager: NotificationManager

    /**
     * Holds the last resource accepted by onPlayFromMediaId; the notification code reads the
     * resource from the session extras instead.
     */
    private var currentAudioResource: AudioResource? = null
    /**
     * Nullable so onDestroy can drop it after release; every use goes through ?., so later calls
     * do nothing.
     */
    private var player: ExoPlayer? = null
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaController: MediaControllerCompat

    /**
     * Translates ExoPlayer events into session playback states and changes to foreground status.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // The PLAYING state is published before startForegroundService, so the notification it
            // builds reads STATE_PLAYING and shows the pause action.
            if (isPlaying) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                startForegroundService()
            } else {
                // DETACH drops foreground status but leaves the notification in place.
                // updateNotification then cancels it while not playing (a foreground service's
                // notification cannot be cancelled, so the detach comes first).
                stopForeground(STOP_FOREGROUND_DETACH)
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // READY alone does not mean audio is running, so playWhenReady picks the state.
                // For example, after playStream sets playWhenReady to true, READY publishes
                // STATE_PLAYING and tries to go foreground.
                Player.STATE_READY -> {
                    updatePlaybackState(
                        if (player?.playWhenReady == true) {
                            PlaybackStateCompat.STATE_PLAYING
                        } else {
                            PlaybackStateCompat.STATE_PAUSED
                        }
                    )
                    if (player?.playWhenReady == true) {
                        startForegroundService()
                    }
                }
                Player.STATE_BUFFERING -> updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
                // ENDED and IDLE are both reported to the session as STATE_STOPPED, and foreground
                // status is dropped.
                Player.STATE_ENDED -> {
                    updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
                    stopForeground(STOP_FOREGROUND_DETACH)
                }
                Player.STATE_IDLE -> {
                    updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
                    stopForeground(STOP_FOREGROUND_DETACH)
                }
            }
        }

        // Network failures and missing files get their own localized strings; every other error
        // code gets the generic one. The message travels to controllers as the session's error
        // message with STATE_ERROR.
        override fun onPlayerError(error: PlaybackException) {
            val errorMessage = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> resources.getString(com.ixmerex.fan.app.R.string.network_error)
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> resources.getString(
                    com.ixmerex.fan.app.R.string.audio_error
                )
                else -> resources.getString(com.ixmerex.fan.app.R.string.unexpected_error)
            }
            Timber.e(error, "ExoPlayer error")
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR, errorMessage)
            stopForeground(STOP_FOREGROUND_DETACH)
        }
    }

    /**
     * Receives transport controls from controllers, media buttons and onStartCommand. onPlay and
     * onPause only flip playWhenReady, and the resulting state reaches the session later through
     * playerListener.
     */
    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            player?.playWhenReady = true
        }

        override fun onPause() {
            player?.playWhenReady = false
        }

        // stop moves the player to idle, which the listener may also report; publishing STOPPED
        // here makes the change visible at once.
        override fun onStop() {
            player?.stop()
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
            stopForeground(STOP_FOREGROUND_DETACH)
        }

        // Seeks to position zero of the item that is loaded, restarting it.
        override fun onSkipToPrevious() {
            player?.seekTo(0)
        }

        override fun onSkipToNext() {
        }

        // Seeking also resumes playback and reports PLAYING immediately, before the player has
        // buffered at the new position. For example, a seek while paused starts playback.
        override fun onSeekTo(pos: Long) {
            player?.seekTo(pos)
            player?.playWhenReady = true
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
        }

        // Moves 15000 ms ahead of the current position. For example, from 40000 ms the target is
        // 55000 ms.
        override fun onFastForward() {
            val currentPosition = player?.currentPosition ?: 0
            val newPosition = currentPosition + 15_000
            player?.seekTo(newPosition)
        }

        // Clamped at zero. For example, from 10000 ms the raw target of -5000 ms becomes a seek to
        // 0.
        override fun onRewind() {
            val currentPosition = player?.currentPosition ?: 0
            val newPosition = (currentPosition - 15_000).coerceAtLeast(0)
            player?.seekTo(newPosition)
        }

        // Handles commands sent with MediaControllerCompat.sendCommand. The jump commands repeat
        // the fast-forward and rewind arithmetic. The query commands reply through cb with result
        // code 0, and nothing is sent when cb is null. Unknown commands fall through to the
        // default handler.
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            when (command) {
                ACTION_JUMP_FORWARD -> {
                    val currentPosition = player?.currentPosition ?: 0
                    player?.seekTo(currentPosition + 15_000)
                }
                ACTION_JUMP_BACKWARD -> {
                    val currentPosition = player?.currentPosition ?: 0
                    player?.seekTo((currentPosition - 15_000).coerceAtLeast(0))
                }
                ACTION_JUMP_TO_BEGINNING -> {
                    player?.seekTo(0)
                }
                ACTION_JUMP_TO_END -> {
                    val trackLength = player?.duration ?: 0
                    player?.seekTo(trackLength)
                }
                GET_CURRENT_POSITION -> {
                    val currentPosition = player?.currentPosition ?: 0
                    val result = Bundle().apply {
                        putLong(GET_CURRENT_POSITION, currentPosition)
                    }
                    cb?.send(0, result)
                }
                GET_TRACK_DURATION -> {
                    // C.TIME_UNSET, and a missing player, both become DURATION_NOT_SET, so callers
                    // test a single sentinel. For example, a stream whose length is not known yet
                    // replies -1.
                    val duration = player?.duration?.takeIf { it != C.TIME_UNSET } ?: DURATION_NOT_SET
                    val result = Bundle().apply {
                        putLong(GET_TRACK_DURATION, duration)
                    }
                    cb?.send(0, result)
                }
                else -> super.onCommand(command, extras, cb)
            }
        }

        // Needs both a media id and a Parcelable AudioResource under AUDIO_RESOURCE in extras; if
        // either is missing, it returns without changing anything. Metadata and extras are
        // published before playback starts, so the notification built when playing begins finds
        // the title and banner. A resource without mediaUrl updates the metadata but plays
        // nothing.
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            mediaId ?: return
            val audioResource = extras?.getParcelable<AudioResource>(AUDIO_RESOURCE) ?: return
            currentAudioResource = audioResource
            updateMediaMetadata(audioResource)
            audioResource.mediaUrl?.let { playStream(it) }
        }
    }

    /**
     * The session is built first. Its token is handed to the browser framework through
     * sessionToken, and the controller wraps the same session so onStartCommand can drive
     * mediaSessionCallback. isRunning is set only after everything else exists.
     */
    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Initialize MediaSession
        mediaSession = MediaSessionCompat(baseContext, MEDIA_SESSION_TAG).apply {
            // Requests media button and transport control events, which are routed to
            // mediaSessionCallback.
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            setCallback(mediaSessionCallback)
            isActive = true
        }
        sessionToken = mediaSession.sessionToken
        mediaController = MediaControllerCompat(baseContext, mediaSession)

        // Build ExoPlayer
        player = ExoPlayer.Builder(this)
            .setHandleAudioBecomingNoisy(true)
            .build()
        // Passing true lets the player manage audio focus for media usage; together with the
        // noisy-audio handling set above, playback pauses when output switches away, for example
        // when headphones are unplugged.
        player?.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build(),
            true
        )
        player?.addListener(playerListener)

        createNotificationChannel()
        isRunning = true
    }

    /**
     * The listener is removed before release, and the player is nulled so that any later ?. call
     * on it is a no-op.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        player?.removeListener(playerListener)
        player?.release()
        player = null
        mediaSession.release()
        isRunning = false
    }

    /**
     * Every client gets the same fixed root id with no extras.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        return BrowserRoot("root_id", null)
    }

    /**
     * The browse tree is always empty; playback starts through onPlayFromMediaId, not by browsing.
     */
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        result.sendResult(mutableListOf())
    }

    /**
     * MediaButtonReceiver.handleIntent first dispatches any media button key event in the intent
     * to the session callback. The app-specific actions are then routed through transportControls,
     * so they end up in mediaSessionCallback as well. A null intent matches no branch.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Timber.d("onStartCommand: $intent")
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        when (intent?.action) {
            ACTION_PLAY -> mediaController.transportControls.play()
            ACTION_PAUSE -> mediaController.transportControls.pause()
            ACTION_STOP -> mediaController.transportControls.stop()
            ACTION_JUMP_FORWARD -> mediaController.transportControls.fastForward()
            ACTION_JUMP_BACKWARD -> mediaController.transportControls.rewind()
            ACTION_SEEK_TO -> {
                // -1 marks an absent extra, so an ACTION_SEEK_TO intent without POSITION does
                // nothing.
                val position = intent?.getLongExtra(POSITION, -1L) ?: -1L
                if (position != -1L) {
                    mediaController.transportControls.seekTo(position)
                }
            }
        }

        // After the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }

    /**
     * Reads the session's current metadata and playback state, so callers must publish the state
     * first. The first action is pause while STATE_PLAYING and play otherwise. The notification is
     * ongoing only while playing.
     */
    private fun createNotification(largeIcon: Bitmap?): Notification {
        val mediaMetadata = mediaSession.controller.metadata
        val playbackState = mediaSession.controller.playbackState

        val playPauseAction = if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            NotificationCompat.Action(
                com.ixmerex.fan.app.R.drawable.baseline_pause_circle_outline_24,
                "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this,
                    PlaybackStateCompat.ACTION_PAUSE
                )
            )
        } else {
            NotificationCompat.Action(
                com.ixmerex.fan.app.R.drawable.ic_play,
                "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this,
                    PlaybackStateCompat.ACTION_PLAY
                )
            )
        }

        // Stop Action
        val stopAction = NotificationCompat.Action(
            com.ixmerex.fan.app.R.drawable.ic_stop,
            "Stop",
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                this,
                PlaybackStateCompat.ACTION_STOP
            )
        )

        // Index 0 keeps the play/pause action, the first one added, visible in the compact layout.
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0)

        val notificationIntent = Intent(this, NavigationActivity::class.java).apply {
            action = "com.ixmerex.fan.ACTION_OPEN_AUDIO_PLAYER"
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds.
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(com.ixmerex.fan.app.R.drawable.headphones_lines)
            .setContentTitle(
                mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                    ?: "Playing Audio"
            )
            .setContentText(
                mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setColor(
                ContextCompat.getColor(
                    this@MediaPlayerService,
                    com.ixmerex.fan.app.R.color.primary_color
                )
            )
            .setLargeIcon(largeIcon)
            .addAction(playPauseAction)
            .addAction(stopAction)
            .setStyle(mediaStyle)
            .setContentIntent(pendingIntent)
            .setOngoing(playbackState?.state == PlaybackStateCompat.STATE_PLAYING)
            .build()
    }

    /**
     * Low importance posts without sound. Calling this on every onCreate does not duplicate the
     * channel, because creating a channel with an existing id reuses it.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "Audio Player",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Notifications for the ongoing audio playback"
        }

        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Downloads and decodes the image on the IO dispatcher, then calls onLoaded on the main
     * thread. Any failure, including a null or malformed url, is caught by runCatching and
     * delivered as a null bitmap, so the notification is built without a large icon.
     */
    private fun loadLargeIconFromUrl(url: String?, onLoaded: (Bitmap?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = runCatching {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
            withContext(Dispatchers.Main) {
                onLoaded(bitmap)
            }
        }
    }

    /**
     * Builds a progressive source over HTTP, using the app name as the user agent, and replaces
     * whatever source the player held. Only exceptions thrown while setting up or preparing land
     * in the catch; failures while loading arrive later through onPlayerError.
     */
    @OptIn(UnstableApi::class)
    private fun playStream(url: String) {
        try {
            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(getString(com.ixmerex.fan.app.R.string.app_name))

            val mediaSource = ProgressiveMediaSource.Factory(httpDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))

            player?.setMediaSource(mediaSource)
            player?.prepare()
            player?.playWhenReady =
                true // Automatically start playback once source is ready
        } catch (e: Exception) {
            Timber.e(e, "Error playing stream: $url")
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR, "Error playing audio stream")
            stopForeground(STOP_FOREGROUND_DETACH)
        }
    }

    /**
     * Goes foreground only while the player is playing, and only after the banner load completes.
     * Setting the classLoader is needed before getParcelable can rebuild the AudioResource from
     * the session extras.
     */
    private fun startForegroundService() {
        if (player?.isPlaying == true) {
            val sessionExtras = mediaSession.controller.extras
            sessionExtras?.classLoader = AudioResource::class.java.classLoader
            val audioResource = sessionExtras?.getParcelable<AudioResource>(AUDIO_RESOURCE)

            loadLargeIconFromUrl(audioResource?.resolvedBannerImageUrl()) { largeIcon ->
                // Playback may have stopped while the icon loaded.
                if (player?.isPlaying == true) startForeground(NOTIFICATION_ID, createNotification(largeIcon))
            }
        } else {
            stopForeground(STOP_FOREGROUND_DETACH)
        }
    }

    /**
     * A null resource leaves the metadata unchanged. The duration is read at call time, which in
     * onPlayFromMediaId is before playStream sets the new source.
     */
    private fun updateMediaMetadata(audioResource: AudioResource?) {
        if (audioResource != null) {
            val metadataBuilder = MediaMetadataCompat.Builder()
                .putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                    audioResource.title
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                    audioResource.subtitle
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                    audioResource.mediaUrl
                )
                .putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    player?.duration ?: 0
                )
            val metadata = metadataBuilder.build()

            val bundle = Bundle().apply {
                putParcelable(AUDIO_RESOURCE, audioResource)
            }
            // The whole resource is stored in the extras so that startForegroundService and
            // updateNotification can recover its banner URL later.
            mediaSession.setExtras(bundle)
            mediaSession.setMetadata(metadata)
        }
    }

    /**
     * Posts through notify without changing foreground status while playing, after the banner
     * loads, and rechecks isPlaying once the icon arrives. Otherwise it cancels the notification.
     */
    private fun updateNotification() {
        if (player?.isPlaying == true) {
            val sessionExtras = mediaSession.controller.extras
            sessionExtras?.classLoader = AudioResource::class.java.classLoader
            val audioResource = sessionExtras?.getParcelable<AudioResource>(AUDIO_RESOURCE)

            loadLargeIconFromUrl(audioResource?.resolvedBannerImageUrl()) { largeIcon ->
                if (player?.isPlaying == true) notificationManager.notify(NOTIFICATION_ID, createNotification(largeIcon))
            }
        } else {
            notificationManager.cancel(NOTIFICATION_ID)
        }
    }

    /**
     * Every publish advertises the same action set and stamps the current position at speed 1 with
     * the wall-clock time. It then calls updateNotification, so each state change also refreshes
     * the notification and reloads the banner.
     */
    private fun updatePlaybackState(state: Int, error: String? = null) {
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(
                (PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_PAUSE
                        or PlaybackStateCompat.ACTION_STOP
                        or PlaybackStateCompat.ACTION_SEEK_TO
                        or PlaybackStateCompat.ACTION_FAST_FORWARD
                        or PlaybackStateCompat.ACTION_REWIND
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            )
            .setState(
                state,
                player?.currentPosition ?: 0,
                1f,
                System.currentTimeMillis()
            )

        // Only error paths pass a message, so ordinary states carry none.
        error?.let { playbackState.setErrorMessage(it) }

        mediaSession.setPlaybackState(playbackState.build())

        updateNotification()
    }

    /**
     * Exposes the file-level flag. onCreate and onDestroy keep it in step with the service, and
     * setRunning lets other code overwrite it.
     */
    companion object {
        @JvmStatic
        fun isRunning(): Boolean {
            return isRunning
        }

        @JvmStatic
        fun setRunning(running: Boolean) {
            isRunning = running
        }
    }

}
