/*
 * Declares the local media operations: streams and tracks for the camera, microphone and screen,
 * plus stop, resume, switch, dispose and camera-closed calls. Every stream and track getter may
 * return null.
 */
package io.evbenor.core.media

import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.VideoStreamTrack

/**
 * The local camera, microphone and screen: their streams and tracks.
 */
interface IDyteCommonMediaUtils {
    val videoStream: MediaStream?
    val audioStream: MediaStream?

    fun getScreenshareStream(): MediaStream?

    fun createAudioTrack(): AudioStreamTrack?

    fun createVideoTrack(): VideoStreamTrack?

    fun createScreenshareTrack(): VideoStreamTrack?

    fun stopVideo()

    fun stopAudio()

    fun cleanupScreenshare()

    fun resumeVideo()

    fun switchCamera()

    fun dispose()

    fun onCameraClosed()

    fun getVideoTrack(): VideoStreamTrack?

    fun setPlatform(platform: String)
}
