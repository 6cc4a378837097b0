/*
 * Shared keys for the audio player: the ACTION and GET strings name commands sent to it,
 * AUDIO_RESOURCE and POSITION label their payloads, and the METADATA_KEY values tag extra fields
 * carried with a track.
 */
package com.ixmerex.fan.app.composables.mediaplayer

/**
 * Single mutable flag shared across the whole module; its value lasts only as long as the process.
 */
internal var isRunning = false
internal const val MEDIA_SESSION_TAG = "AudioPlayerService"
internal const val NOTIFICATION_CHANNEL_ID = "audio_player_channel"
/**
 * Fixed notification id, so posting again with it replaces the earlier notification instead of
 * adding a second one.
 */
internal const val NOTIFICATION_ID = 7283
internal const val ACTION_STOP = "com.ixmerex.fan.app.action.STOP"
internal const val ACTION_PLAY = "com.ixmerex.fan.app.action.PLAY"
internal const val ACTION_PAUSE = "com.ixmerex.fan.app.action.PAUSE"
internal const val ACTION_JUMP_BACKWARD = "com.ixmerex.fan.app.action.JUMP_BACKWARD"
internal const val ACTION_JUMP_FORWARD = "com.ixmerex.fan.app.action.JUMP_FORWARD"
internal const val ACTION_JUMP_TO_BEGINNING = "com.ixmerex.fan.app.action.JUMP_TO_BEGINNING"
internal const val ACTION_JUMP_TO_END = "com.ixmerex.fan.app.action.JUMP_TO_END"
internal const val ACTION_SEEK_TO = "com.ixmerex.fan.app.action.SEEK_TO"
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
