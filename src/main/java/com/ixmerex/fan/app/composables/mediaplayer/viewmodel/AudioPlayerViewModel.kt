/*
 * Connects to MediaPlayerService through a MediaBrowserCompat, builds a MediaControllerCompat once
 * the connection succeeds, and mirrors that controller's metadata and playback state into
 * StateFlows that the UI observes. Callers select audio either from a game, act or promotion
 * origin or from a ready AudioResource. The chosen item goes to the service as a Parcelable extra
 * on playFromMediaId. The browser connects as soon as the view model is built, but mediaController
 * stays null until onConnected runs, so every transport call made before then is skipped by its
 * safe call. Schedule helpers classify an item by its start epoch and build the matching subtitle
 * text.
 */
package com.ixmerex.fan.app.composables.mediaplayer.viewmodel

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C

import com.ixmerex.fan.app.App
import com.ixmerex.fan.app.R
import com.ixmerex.fan.app.composables.mediaplayer.AUDIO_RESOURCE
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_AUDIO_END_TIME
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_AUDIO_EVENT_ID
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_AUDIO_START_TIME
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_BANNER_EXTERNAL_URL
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_BANNER_URL
import com.ixmerex.fan.app.composables.mediaplayer.METADATA_KEY_EVENT_NAME
import com.ixmerex.fan.app.composables.mediaplayer.MediaPlayerService
import com.ixmerex.fan.app.composables.mediaplayer.data.AudioOrigin
import com.ixmerex.fan.app.composables.mediaplayer.data.manager.SchoolDataStoreFlowManager
import com.ixmerex.fan.app.composables.mediaplayer.data.model.Attachment
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioOriginData
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioResource
import com.ixmerex.fan.app.composables.mediaplayer.data.model.AudioState
import com.ixmerex.fan.app.composables.mediaplayer.data.model.TeamResponse
import com.ixmerex.fan.model.realm.Audio
import com.ixmerex.fan.service.RemoteLogger

import io.realm.RealmList

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormat
import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

/**
 * Owns one browser connection and one controller, and releases both in onCleared.
 */
class AudioPlayerViewModel(val context: Context) : ViewModel() {
    /**
     * Set in onConnected and cleared on suspension and in onCleared. All uses go through ?. so
     * that commands made while it is null do nothing.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Resolved lazily through Koin on first access, which happens only in the team-audio fallback
     * coroutine.
     */
    private val schoolDataManager: SchoolDataStoreFlowManager by inject(SchoolDataStoreFlowManager::class.java)

    /**
     * Written by setAudio and setAudioResource, and merged with incoming session metadata in
     * onMetadataChanged.
     */
    private val _currentAudioResource = MutableStateFlow<AudioResource?>(null)
    val currentAudioResource = _currentAudioResource.asStateFlow()

    /**
     * True while setAudio's current item has not reached the service because mediaController was
     * still null, so the next setAudio for the same event sends it.
     */
    private var currentAudioUnsent = false

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying = _isPlaying.asStateFlow()

    private val _isPlayerRunning = MutableStateFlow(false)
    val isPlayerRunning = _isPlayerRunning.asStateFlow()

    /**
     * Holds METADATA_KEY_DURATION from the last non-null metadata. It stays 0 until the first
     * metadata arrives.
     */
    private val _duration = MutableStateFlow(0L)
    val duration = _duration.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering = _isBuffering.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // An unset duration (C.TIME_UNSET) or a zero duration counts as streaming
    val isStreaming =
        duration.map { it == C.TIME_UNSET || it == 0L }
            .stateIn(
                viewModelScope,
                SharingStarted.Lazily,
                false,
            )

    /**
     * Turns a successful browser connection into a controller and drops the controller when the
     * connection is suspended.
     */
    private val mediaBrowserConnectionCallback =
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                try {
                    // Any exception is logged and mediaController stays null, so the view model
                    // then ignores playback commands.
                    mediaController =
                        MediaControllerCompat(context, mediaBrowser!!.sessionToken).apply {
                            registerCallback(mediaControllerCallback)
                        }
                } catch (e: Exception) {
                    Timber.e(e, "Error connecting to media controller")
                }
            }

            // Unregisters the callback before dropping the reference, so a later reconnect does
            // not leave two registrations.
            override fun onConnectionSuspended() {
                mediaController?.unregisterCallback(mediaControllerCallback)
                mediaController = null
            }

            override fun onConnectionFailed() {
                Timber.w("Connection to MediaBrowser failed.")
            }
        }

    private val mediaControllerCallback =
        object : MediaControllerCompat.Callback() {
            // Every metadata change clears the error message, even when metadata is null.
            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                setErrorMessage(null)

                if (metadata != null) {
                    val currentResource = _currentAudioResource.value
                    // Each field prefers the metadata value and otherwise keeps the current
                    // resource's value. eventImage and state are always carried over because they
                    // are never read from metadata. getLong returns 0 for a missing key, so 0 is
                    // treated as absent: metadata without a start time and a previous start of
                    // 1700000000 keeps 1700000000, and with no previous resource it becomes 0.
                    _currentAudioResource.value =
                        AudioResource(
                            title =
                                metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                                    ?: currentResource?.title,
                            subtitle =
                                metadata.getString(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                                ) ?: currentResource?.subtitle,
                            mediaUrl =
                                metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                                    ?: currentResource?.mediaUrl,
                            bannerImageUrl =
                                metadata.getString(
                                    METADATA_KEY_BANNER_URL,
                                ) ?: currentResource?.bannerImageUrl,
                            bannerExternalUrl =
                                metadata.getString(
                                    METADATA_KEY_BANNER_EXTERNAL_URL,
                                ) ?: currentResource?.bannerExternalUrl,
                            eventImage = currentResource?.eventImage,
                            eventName =
                                metadata.getString(
                                    METADATA_KEY_EVENT_NAME,
                                ) ?: currentResource?.eventName,
                            state = currentResource?.state,
                            audioStartTime =
                                metadata.getLong(
                                    METADATA_KEY_AUDIO_START_TIME,
                                ).takeIf { it != 0L } ?: currentResource?.audioStartTime
                                ?: 0,
                            audioEndTime =
                                metadata.getLong(
                                    METADATA_KEY_AUDIO_END_TIME,
                                ).takeIf { it != 0L } ?: currentResource?.audioEndTime ?: 0,
                            eventId =
                                metadata.getString(
                                    METADATA_KEY_AUDIO_EVENT_ID,
                                ) ?: currentResource?.eventId,
                        )

                    // A missing duration key also yields 0, which isStreaming reports as
                    // streaming.
                    _duration.value =
                        metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                }
            }

            // A null state sets isPlaying, isBuffering and isPlayerRunning all to false.
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                _isPlaying.value = state?.isPlaying() ?: false
                _isBuffering.value = state?.isBuffering() ?: false
                // Only STOPPED, NONE or a null state count as not running, so PAUSED, BUFFERING
                // and ERROR all leave the player marked running.
                _isPlayerRunning.value =
                    state?.state.let {
                        it != null && it != PlaybackStateCompat.STATE_STOPPED && it != PlaybackStateCompat.STATE_NONE
                    }

                val currentAudio = _currentAudioResource.value

                // Each PLAYING or PAUSED callback with a resource loaded is logged as a play or
                // stop tap. A repeated callback with the same state is logged again.
                when {
                    state?.state == PlaybackStateCompat.STATE_PLAYING && currentAudio != null ->
                        RemoteLogger.logAudioEvent(
                            currentAudio.eventName,
                            currentAudio.mediaUrl,
                            RemoteLogger.RemoteLogEvent.audio_play_button_tap,
                        )
                    state?.state == PlaybackStateCompat.STATE_PAUSED && currentAudio != null ->
                        RemoteLogger.logAudioEvent(
                            currentAudio.eventName,
                            currentAudio.mediaUrl,
                            RemoteLogger.RemoteLogEvent.audio_stop_button_tap,
                        )
                }

                // The session's own message is shown when it has one, otherwise a generic text.
                if (state?.state == PlaybackStateCompat.STATE_ERROR) {
                    val errorMessage = state?.errorMessage?.toString() ?: "An unexpected playback error occurred"
                    setErrorMessage(errorMessage)
                }
            }
        }

    /**
     * Declared after both callback objects because property initializers run in order, so the
     * connection callback is already built when it is passed here. connect() is started
     * immediately and reports back through that callback.
     */
    private var mediaBrowser: MediaBrowserCompat? =
        MediaBrowserCompat(
            context.applicationContext,
            ComponentName(context, MediaPlayerService::class.java),
            mediaBrowserConnectionCallback,
            null,
        ).apply {
            connect()
        }

    /**
     * Unregisters before disconnecting so no controller callback touches the flows after clearing.
     */
    override fun onCleared() {
        mediaController?.unregisterCallback(mediaControllerCallback)
        mediaBrowser?.disconnect()
        mediaController = null
        mediaBrowser = null
        super.onCleared()
    }

    fun setErrorMessage(message: String?) {
        _errorMessage.value = message
    }

    fun setPlayState(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
    }

    /**
     * Maps each origin into a common AudioOriginData, then plays the first attached audio or falls
     * back to the team's default audio. The origins differ in the banner: a game uses its image
     * URL or "", an act uses its external banner URL, and a promotion has none. A promotion also
     * uses expiresAt, or 0, as its end and takes its first team id.
     */
    fun updateAudioResourceFromOrigin(origin: AudioOrigin) {
        val audios: RealmList<Audio>
        val originData: AudioOriginData
        when (origin) {
            is AudioOrigin.FromGame -> {
                audios = origin.game.audio
                originData =
                    AudioOriginData(
                        startEpoch = origin.game.epoch,
                        endEpoch = origin.game.endEpoch,
                        teamId = origin.game.teamId,
                        eventName = origin.game.name,
                        eventId = origin.game.id,
                        imageAttachment = origin.game.image,
                        bannerString = origin.game.image?.url ?: "",
                        title = origin.game.audioTitle,
                        subtitle = origin.game.audioSubtitle,
                    )
            }
            is AudioOrigin.FromAct -> {
                audios = origin.act.audio
                originData =
                    AudioOriginData(
                        startEpoch = origin.act.epoch,
                        endEpoch = origin.act.endEpoch,
                        teamId = origin.act.teamId,
                        eventName = origin.act.name,
                        eventId = origin.act.id,
                        imageAttachment = origin.act.image,
                        bannerString = origin.act.audioBannerExternalUrl,
                        title = origin.act.audioTitle,
                        subtitle = origin.act.audioSubtitle,
                    )
            }
            is AudioOrigin.FromPromotion -> {
                audios = origin.promotion.audio
                originData =
                    AudioOriginData(
                        startEpoch = origin.promotion.epoch,
                        endEpoch = origin.promotion.expiresAt ?: 0L,
                        teamId = origin.promotion.teamIds.firstOrNull(),
                        eventName = origin.promotion.name,
                        eventId = origin.promotion.id,
                        imageAttachment = origin.promotion.image,
                        bannerString = null,
                        title = origin.promotion.name,
                        subtitle = origin.promotion.formattedDescription,
                    )
            }
        }

        // Only the first audio of the list is used, and any others are ignored.
        val audio = audios.firstOrNull()

        // The fallback runs in a coroutine, so the resource is updated later. If no team id
        // matches, nothing is set and the previous resource stays.
        if (audio?.url == null) {
            // No audio on the event itself, so fall back to the team's default audio
            viewModelScope.launch {
                // A failed or non-TeamResponse result, or one with null data, becomes an empty
                // list, so no team matches.
                val response =
                    (schoolDataManager.getTeamData(App.builtInAppId()).success as? TeamResponse)?.data
                        ?: emptyList()
                // setAudio runs for every team whose id matches, so a duplicate id would set the
                // audio once per match.
                response.forEach { teamData ->
                    if (teamData.id == originData.teamId) {
                        setAudio(
                            originData = originData,
                            audioUrl = teamData.attributes.defaultAudio?.url,
                        )
                    }
                }
            }
        } else {
            setAudio(
                originData = originData,
                audioUrl = audios.firstOrNull()?.url,
            )
        }
    }

    /**
     * Builds the AudioResource for an origin, hands it to the service only when the event changes,
     * and always publishes it.
     */
    private fun setAudio(
        originData: AudioOriginData,
        audioUrl: String?,
    ) {
        // The title falls back to the listen_to string. The one banner URL fills both banner
        // fields, and state is derived from the epochs by getAudioState.
        val audioResource =
            AudioResource(
                title = originData.title ?: context.getString(R.string.listen_to),
                subtitle = originData.subtitle,
                mediaUrl = audioUrl,
                bannerImageUrl = originData.bannerString,
                bannerExternalUrl = originData.bannerString,
                eventImage = originData.imageAttachment?.let { Attachment(it.url) },
                eventName = originData.eventName,
                state = getAudioState(startTime = originData.startEpoch, endTime = originData.endEpoch),
                audioStartTime = originData.startEpoch,
                audioEndTime = originData.endEpoch,
                eventId = originData.eventId,
            )

        val extras =
            Bundle().apply {
                putParcelable(AUDIO_RESOURCE, audioResource)
            }

        val currentResource = _currentAudioResource.value

        // When the event id changes, the new item is sent keyed by eventId and paused right away,
        // so switching events loads it without starting playback. The same event only refreshes
        // the local resource, unless it was chosen before the browser connected and is still
        // unsent.
        if (currentResource?.eventId != audioResource.eventId || currentAudioUnsent) {
            mediaController?.transportControls?.playFromMediaId(audioResource.eventId, extras)
            mediaController?.transportControls?.pause()
            currentAudioUnsent = mediaController == null
        }

        _currentAudioResource.value = audioResource
    }

    /**
     * Toggles only while the current item is Live. Today, Upcoming, Past or no item leaves the
     * call without effect.
     */
    fun playPause() {
        val currentAudio = _currentAudioResource.value

        if (currentAudio?.state == AudioState.Live) {
            if (this.isPlaying.value) {
                mediaController?.transportControls?.pause()
            } else {
                mediaController?.transportControls?.play()
            }
        }
    }

    fun stop() {
        mediaController?.transportControls?.stop()
    }

    /**
     * Replaces the item when its URL differs or the player is idle, meaning not playing, not
     * buffering and not running. This keeps a running stream of the same URL from restarting. Here
     * the media id sent is the URL, not the event id.
     */
    fun setAudioResource(
        audioResource: AudioResource,
        play: Boolean = false,
    ) {
        val currentAudio = _currentAudioResource.value
        if (currentAudio?.mediaUrl != audioResource.mediaUrl ||
            (!_isPlaying.value && !_isBuffering.value && !_isPlayerRunning.value)
        ) {
            _currentAudioResource.value = audioResource

            val extras =
                Bundle().apply {
                    putParcelable(AUDIO_RESOURCE, audioResource)
                }

            mediaController?.transportControls?.playFromMediaId(audioResource.mediaUrl, extras)
            // play starts playback at once. Otherwise the item is loaded and held paused.
            if (play) {
                mediaController?.transportControls?.play()
            } else {
                mediaController?.transportControls?.pause()
            }
        }
    }

    /**
     * Epochs are in seconds and are scaled to milliseconds for Date. A null epoch gives "--".
     */
    private val dateStringFromEpoch = { epoch: Long? ->
        if (epoch != null) {
            SimpleDateFormat(
                "MM/dd/yyyy",
                Locale.getDefault(),
            ).format(Date(epoch * 1000))
        } else {
            "--"
        }
    }

    /**
     * Formats hours and minutes with an AM/PM marker and time zone in the device locale, and also
     * gives "--" for null.
     */
    private val timeStringFromEpoch = { epoch: Long? ->
        if (epoch != null) {
            SimpleDateFormat("hh:mm a z", Locale.getDefault()).format(Date(epoch * 1000))
        } else {
            "--"
        }
    }

    /**
     * Epochs are in seconds, and endTime is only checked for null. Past means either time is
     * missing or the start has passed on an earlier day. Live means it started earlier today,
     * Today means it starts later today, and Upcoming covers any other day. With now at 10:00: a
     * start at 09:00 today is Live, 15:00 today is Today, yesterday is Past, and tomorrow is
     * Upcoming.
     */
    fun getAudioState(
        startTime: Long?,
        endTime: Long?,
    ): AudioState {
        val now = System.currentTimeMillis() / 1000

        return when {
            startTime == null || endTime == null -> AudioState.Past
            now > startTime && !android.text.format.DateUtils.isToday(startTime * 1000) -> AudioState.Past
            now > startTime && android.text.format.DateUtils.isToday(startTime * 1000) -> AudioState.Live
            android.text.format.DateUtils.isToday(startTime * 1000) -> AudioState.Today
            else -> AudioState.Upcoming
        }
    }

    /**
     * A missing resource is handled as Upcoming, which gives "--" for both time and date.
     */
    fun getAudioSubtitleText(): String {
        val currentResource = _currentAudioResource.value

        return when (currentResource?.state ?: AudioState.Upcoming) {
            AudioState.Live -> currentResource?.subtitle ?: ""
            AudioState.Today -> {
                // The period runs from now to the start with seconds and millis removed, so a
                // start 2h 30m 40s away prints as the default period wording of 2 hours and 30
                // minutes.
                val now = DateTime.now()
                val date = DateTime(1000 * (currentResource?.audioStartTime ?: 0))
                val period =
                    Period(now, date, PeriodType.standard().withSecondsRemoved().withMillisRemoved())
                val formatter = PeriodFormat.getDefault()
                val timePeriod = formatter.print(period)

                context.resources.getString(
                    R.string.audio_details_scheduled_description_today,
                    timePeriod,
                    timeStringFromEpoch(currentResource?.audioStartTime),
                )
            }
            AudioState.Past -> context.resources.getString(R.string.audio_details_scheduled_description_past)
            AudioState.Upcoming -> {
                context.resources.getString(
                    R.string.audio_details_scheduled_description_upcoming,
                    timeStringFromEpoch(currentResource?.audioStartTime),
                    dateStringFromEpoch(currentResource?.audioStartTime),
                )
            }
        }
    }

    /**
     * Each read of this getter wraps the flow in a new LiveData.
     */
    val isPlayingLive: LiveData<Boolean>
        get() = isPlaying.asLiveData()

    val isRunningLive: LiveData<Boolean>
        get() = isPlayerRunning.asLiveData()
}
