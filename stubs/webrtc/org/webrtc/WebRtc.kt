/*
 * Stand-in for WebRTC for Android, a native device and renderer library that can't run here: only
 * the members this library calls, over plain objects. A capturer reports the format it captures at
 * to its source; no screen is read and no frame is made.
 */
package org.webrtc

import android.content.Intent
import android.media.projection.MediaProjection

class Size(val width: Int, val height: Int)

/** Takes the frames of one capturer; here it keeps the format they come at, null while none come. */
class VideoSource {
    var captureFormat: Size? = null
        private set
    var framerate = 0
        private set

    fun onCapturerStarted(format: Size, framerate: Int) {
        captureFormat = format
        this.framerate = framerate
    }

    fun onCapturerStopped() {
        captureFormat = null
        framerate = 0
    }
}

interface VideoCapturer {
    fun startCapture(source: VideoSource, width: Int, height: Int, framerate: Int)

    fun stopCapture()
}

/** Captures the screen that the consent data [mediaProjectionPermissionResultData] allows. */
class ScreenCapturerAndroid(
    val mediaProjectionPermissionResultData: Intent,
    private val mediaProjectionCallback: MediaProjection.Callback,
) : VideoCapturer {
    private var source: VideoSource? = null

    /**
     * WebRTC's ScreenCapturerAndroid needs initialize first, takes no source here, ignores the
     * frame rate and reads the screen; this stub only records size and rate.
     */
    override fun startCapture(source: VideoSource, width: Int, height: Int, framerate: Int) {
        source.onCapturerStarted(Size(width, height), framerate)
        this.source = source
    }

    override fun stopCapture() {
        source?.onCapturerStopped()
        source = null
    }
}
