/*
 * Stands in for the device's audio output, which the host does not have: Robolectric's AudioTrack
 * counts every byte as played the moment it is written, so a player runs ahead of its stream,
 * catches up with what is loaded and then waits for data that its buffer rules no longer load.
 * This shadow plays a track as a device does: at its sample rate on the framework clock, while it
 * is not paused, and it takes no more than its buffer holds beyond what was played.
 */
package stubs

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer

@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack

    private var playedFrames = 0L
    private var started = false
    private var lastTime = 0L

    /** Frames played by now: time runs from play() on, and not while paused. */
    private fun played(): Long {
        val now = SystemClock.uptimeMillis()
        when {
            !started -> started = track.playState == AudioTrack.PLAYSTATE_PLAYING
            track.playState != AudioTrack.PLAYSTATE_PAUSED -> playedFrames += (now - lastTime) * track.sampleRate / 1000
        }
        lastTime = now
        playedFrames = minOf(playedFrames, super.getPlaybackHeadPosition().toLong())
        return playedFrames
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = played().toInt()

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        val frameSize = track.format.frameSizeInBytes
        val free = (track.bufferSizeInFrames - (super.getPlaybackHeadPosition() - played())).coerceAtLeast(0)
        val size = minOf(sizeInBytes.toLong(), free * frameSize).toInt()
        return if (size == 0) 0 else super.native_write_native_bytes(buffer, position, size, format, isBlocking)
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0
        started = false
    }
}
