/*
 * Holds at most one screen capture per process, since this is an object. getDisplayMedia stops any
 * earlier capture before starting a new one on a fresh video source. cleanupDisplay stops the held
 * capture and forgets it.
 */
package io.evbenor.core.media

import io.evbenor.webrtc.MediaDevices
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.MediaStreamConstraintsBuilder
import io.evbenor.webrtc.VideoStreamTrack
import org.webrtc.VideoSource

/**
 * Local media from the WebRTC library: camera and microphone streams, and the screen once the user
 * has consented through [ScreenCaptureActivity].
 */
internal object DyteUserMedia {
    private var screenCapture: ScreenVideoCaptureController? = null

    suspend fun getUserMedia(constraints: MediaStreamConstraintsBuilder.() -> Unit): MediaStream =
        MediaDevices.getUserMedia(constraints)

    /** Throws IllegalStateException while [ScreenCaptureService] holds no consent. */
    fun getDisplayMedia(): MediaStream {
        val consent = checkNotNull(ScreenCaptureService.screenCaptureIntent) { "no screen capture consent" }
        // Runs after the consent check, so a failed check leaves a running capture untouched.
        cleanupDisplay()
        val source = VideoSource()
        screenCapture = ScreenVideoCaptureController(source, consent).apply { startCapture() }
        return MediaStream(videoTracks = listOf(VideoStreamTrack(source)))
    }

    /**
     * Does nothing when no capture is held, so repeated calls are harmless.
     */
    fun cleanupDisplay() {
        screenCapture?.stopCapture()
        screenCapture = null
    }
}
