package com.ixmerex.fan.app.composables.mediaplayer.viewmodel

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Extension function to check if the PlaybackStateCompat is in a BUFFERING or CONNECTING state.
 *
 * This function checks if the playback state is either BUFFERING or CONNECTING, which typically
 * indicates that the media is in a loading phase before it starts playing.
 *
 * @return true if the state is BUFFERING or CONNECTING, false otherwise.
 */
internal fun PlaybackStateCompat.isBuffering() = state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING

/**
 * Extension function to check if the PlaybackStateCompat is in a PLAYING state.
 *
 * This function checks if the playback state is PLAYING, which indicates that the media
 * is currently playing.
 *
 * @return true if the state is PLAYING, false otherwise.
 */
internal fun PlaybackStateCompat.isPlaying() = state == PlaybackStateCompat.STATE_PLAYING
