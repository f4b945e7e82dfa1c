/*
 * Stand-in for the WebRTC wrapper library (io.evbenor.webrtc), which no registry serves: only the
 * members this library calls. Tracks are plain objects with state, devices a plain list; no camera,
 * microphone, encoder or network.
 */
package io.evbenor.webrtc

import org.webrtc.Size
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

sealed class MediaStreamTrackState {
    data object Live : MediaStreamTrackState()

    data object Ended : MediaStreamTrackState()
}

enum class FacingMode { User, Environment }

abstract class MediaStreamTrack {
    var enabled = true
    var readyState: MediaStreamTrackState = MediaStreamTrackState.Live
        private set

    fun stop() {
        readyState = MediaStreamTrackState.Ended
    }
}

class AudioStreamTrack : MediaStreamTrack()

/** A camera track faces [facingMode]; a screen track is fed by [source]. */
class VideoStreamTrack(val source: VideoSource? = null, facingMode: FacingMode? = null) : MediaStreamTrack() {
    var facingMode = facingMode
        private set

    /**
     * This only flips facingMode with no camera reopened, whereas WebRTC's switchCamera moves
     * capture to the other physical camera.
     */
    suspend fun switchCamera() {
        facingMode = if (facingMode == FacingMode.User) FacingMode.Environment else FacingMode.User
    }
}

class MediaStream(
    val audioTracks: List<AudioStreamTrack> = emptyList(),
    val videoTracks: List<VideoStreamTrack> = emptyList(),
) {
    fun release() {
        (audioTracks + videoTracks).forEach { it.stop() }
    }
}

class AudioTrackConstraints {
    val settings = mutableMapOf<String, Boolean>()

    fun echoCancellation(enabled: Boolean) { settings["echoCancellation"] = enabled }

    fun noiseSuppression(enabled: Boolean) { settings["noiseSuppression"] = enabled }

    fun autoGainControl(enabled: Boolean) { settings["autoGainControl"] = enabled }
}

class VideoTrackConstraints {
    var facingMode: FacingMode? = null
        private set

    fun facingMode(mode: FacingMode) { facingMode = mode }
}

class MediaStreamConstraintsBuilder {
    var audio: AudioTrackConstraints? = null
        private set
    var video: VideoTrackConstraints? = null
        private set

    fun audio(block: AudioTrackConstraints.() -> Unit) { audio = AudioTrackConstraints().apply(block) }

    fun video(block: VideoTrackConstraints.() -> Unit) { video = VideoTrackConstraints().apply(block) }
}

enum class MediaDeviceKind { AudioInput, VideoInput }

class MediaDeviceInfo(val kind: MediaDeviceKind, val facingMode: FacingMode? = null)

object MediaDevices {
    /** The device's inputs: a microphone and a front and a back camera, unless changed. */
    val devices = mutableListOf(
        MediaDeviceInfo(MediaDeviceKind.AudioInput),
        MediaDeviceInfo(MediaDeviceKind.VideoInput, FacingMode.User),
        MediaDeviceInfo(MediaDeviceKind.VideoInput, FacingMode.Environment),
    )

    /**
     * Returns a copy of the editable devices list with no hardware query, unlike WebRTC's
     * enumerateDevices, which reports the device's real inputs.
     */
    suspend fun enumerateDevices(): List<MediaDeviceInfo> = devices.toList()

    /** A stream with a track for each kind asked for; throws when the device has no such input. */
    suspend fun getUserMedia(constraints: MediaStreamConstraintsBuilder.() -> Unit): MediaStream {
        val asked = MediaStreamConstraintsBuilder().apply(constraints)
        val audio = asked.audio?.let {
            checkNotNull(devices.find { it.kind == MediaDeviceKind.AudioInput }) { "no microphone" }
            listOf(AudioStreamTrack())
        }
        val video = asked.video?.let { wanted ->
            val cameras = devices.filter { it.kind == MediaDeviceKind.VideoInput }
            val camera = cameras.find { it.facingMode == wanted.facingMode } ?: cameras.firstOrNull() ?: error("no camera")
            listOf(VideoStreamTrack(facingMode = camera.facingMode))
        }
        return MediaStream(audio.orEmpty(), video.orEmpty())
    }
}

/** Runs one capturer into [videoSource] at the size and rate the subclass selects. */
abstract class VideoCaptureController(private val videoSource: VideoSource) {
    private var capturer: VideoCapturer? = null

    protected abstract fun createVideoCapturer(): VideoCapturer

    protected abstract fun selectVideoSize(): Size

    protected abstract fun selectFps(): Int

    fun startCapture() {
        val size = selectVideoSize()
        capturer = createVideoCapturer().apply { startCapture(videoSource, size.width, size.height, selectFps()) }
    }

    fun stopCapture() {
        capturer?.stopCapture()
        capturer = null
    }
}
