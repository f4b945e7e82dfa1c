/*
 * Provides screen video for a WebRTC VideoSource. The capturer is built from the screen-capture
 * permission Intent with an empty projection callback, and capture is fixed at 1280x720 and 30
 * frames per second.
 */
package io.evbenor.core.media

import android.content.Intent
import android.media.projection.MediaProjection
import io.evbenor.webrtc.VideoCaptureController
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.Size
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

class ScreenVideoCaptureController(videoSource: VideoSource, private val intent: Intent) : VideoCaptureController(videoSource) {

    override fun createVideoCapturer(): VideoCapturer {
        return ScreenCapturerAndroid(intent, object : MediaProjection.Callback() {})
    }

    override fun selectVideoSize(): Size {
        return Size(1280, 720)
    }

    override fun selectFps(): Int {
        return 30
    }
}
