/*
 * Keeps one cached camera stream, one microphone stream and one screen-share stream, and reuses
 * each while its first track is still live; otherwise it asks DyteUserMedia for a new one and
 * blocks the calling thread until the request finishes. A failed request is only logged, so the
 * field keeps its earlier value, which may be null or ended. The create methods take the first
 * track from these streams and store it. stopVideo, stopAudio, resumeVideo and switchCamera then
 * act only on those stored tracks. dispose releases all three streams and clears them, so the next
 * read requests fresh media.
 */
package io.evbenor.core.media

import io.evbenor.core.observability.DyteLogger
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.FacingMode
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.MediaStreamTrackState
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.runBlocking

/**
 * DyteCommonMediaUtils handles participants webcams and microphones
 *
 * It's responsible for starting webcams and microphones
 */
open class DyteCommonMediaUtils : IDyteCommonMediaUtils {
  private var platform: String = "android"
  private var audioTrack: AudioStreamTrack? = null
  private var videoTrack: VideoStreamTrack? = null
  private var screenshareTrack: VideoStreamTrack? = null
  private var videoMediaStream: MediaStream? = null
  private var audioMediaStream: MediaStream? = null
  private var screenshareStream: MediaStream? = null

  /**
   * Sets the facing mode for each new camera request and is flipped by switchCamera, so a stream
   * acquired again opens the camera that was last selected.
   */
  internal var cameraFacingUser = true

  override val videoStream: MediaStream?
    get() {
      if (videoMediaStream != null) {
        // Assumes the cached stream holds at least one video track, since first() throws on an
        // empty list.
        val track = videoMediaStream!!.videoTracks.first()
        if (track.readyState is MediaStreamTrackState.Live) {
          DyteLogger.info("DyteCommonMediaUtils::getVideoStream::getUserMedia::stream_exists")
          return videoMediaStream
        }
      }
      DyteLogger.info("DyteCommonMediaUtils::getVideoStream::getUserMedia::success")
      // When this check returns false, no request is made and the cached stream is returned, which
      // may be null or ended.
      val camExists = runBlocking { camExists() }
      if (camExists) {
        runBlocking {
          try {
            videoMediaStream =
                if (platform == "iOS")
                    DyteUserMedia.getUserMedia {
                      video {
                        facingMode(if (cameraFacingUser) FacingMode.User else FacingMode.Environment)
                      }
                    }
                else
                    DyteUserMedia.getUserMedia {
                      video {
                        facingMode(if (cameraFacingUser) FacingMode.User else FacingMode.Environment)
                      }
                    }

            DyteLogger.info("DyteCommonMediaUtils::getVideoStream::getUserMedia::success")
          } catch (err: Exception) {
            DyteLogger.error("DyteCommonMediaUtils::getVideoStream::getUserMedia::error", err)
          }
        }
      }
      return videoMediaStream
    }

  override val audioStream: MediaStream?
    get() {
      val existingStream = audioMediaStream
      if (existingStream != null) {
        val track = existingStream.audioTracks.first()
        if (track.readyState is MediaStreamTrackState.Live) {
          // if stream already exists return early to microphone performance
          DyteLogger.info("DyteCommonMediaUtils::getAudioStream::stream_exists")
          return existingStream
        }
      }
      DyteLogger.info("DyteCommonMediaUtils::getAudioStream::getUserMedia")
      // TODO: battery usage to be checked while acquiring constant reference to mic stream
      runBlocking {
        try {
          audioMediaStream =
              DyteUserMedia.getUserMedia {
                audio {
                  echoCancellation(true)
                  noiseSuppression(true)
                  autoGainControl(true)
                }
              }
          DyteLogger.info("DyteCommonMediaUtils::getAudioStream::getUserMedia::success")
        } catch (err: Exception) {
          DyteLogger.error("DyteCommonMediaUtils::getAudioStream::getUserMedia::error", err)
        }
      }
      return audioMediaStream
    }

  /**
   * Follows the same reuse-if-live pattern as the audio getter, but for display capture.
   */
  override fun getScreenshareStream(): MediaStream? {
    val existingStream = screenshareStream
    if (existingStream != null) {
      val track = existingStream.videoTracks.first()
      if (track.readyState is MediaStreamTrackState.Live) {
        // if stream already exists return early
        DyteLogger.info("DyteCommonMediaUtils::getScreenshareStream::stream_exists")
        return existingStream
      }
    }
    DyteLogger.info("DyteCommonMediaUtils::getScreenshareStream::getUserMedia")
    runBlocking {
      try {
        screenshareStream = DyteUserMedia.getDisplayMedia()
        DyteLogger.info("DyteCommonMediaUtils::getScreenshareStream::getUserMedia::success")
      } catch (err: Exception) {
        DyteLogger.error("DyteCommonMediaUtils::getScreenshareStream::getUserMedia::error", err)
      }
    }
    return screenshareStream
  }

  override fun createAudioTrack(): AudioStreamTrack? {
    DyteLogger.info("DyteCommonMediaUtils::createAudioTrack")
    // Reading audioStream may block on a getUserMedia call. A null stream makes this null and
    // clears the stored track.
    audioTrack = this.audioStream?.audioTracks?.first()
    return audioTrack
  }

  override fun createVideoTrack(): VideoStreamTrack? {
    DyteLogger.info("DyteCommonMediaUtils::createVideoTrack")
    videoTrack = this.videoStream?.videoTracks?.first()
    return videoTrack
  }

  override fun createScreenshareTrack(): VideoStreamTrack? {
    screenshareTrack = getScreenshareStream()?.videoTracks?.first()
    return screenshareTrack
  }

  override fun stopVideo() {
    // Only disables the track and leaves capture and the stream in place, so resumeVideo can
    // re-enable the same track.
    videoTrack?.enabled = false
    DyteLogger.info("DyteCommonMediaUtils | video stopped")
  }

  override fun stopAudio() {
    audioTrack?.enabled = false
    DyteLogger.info("DyteCommonMediaUtils | audio stopped")
  }

  override fun cleanupScreenshare() {
    // Clearing the field makes the next getScreenshareStream request new display media instead of
    // returning this stream.
    this.screenshareStream = null
    DyteUserMedia.cleanupDisplay()
  }

  override fun resumeVideo() {
    videoTrack?.enabled = true
    DyteLogger.info("DyteCommonMediaUtils | video resumed")
  }

  override fun switchCamera() {
    runBlocking {
      val videoTrack = videoTrack
      // The camera switches only while the track is enabled. For example, after stopVideo this
      // branch is skipped and cameraFacingUser stays unchanged.
      if (videoTrack?.enabled == true) {
        DyteLogger.info("DyteCommonMediaUtils | switchCamera | switching camera")
        this@DyteCommonMediaUtils.videoTrack?.switchCamera()
        cameraFacingUser = !cameraFacingUser
      } else DyteLogger.info("DyteCommonMediaUtils | switchCamera | video track is not enabled, not switching camera")
    }
  }

  override fun dispose() {
    // All releases share one try block, so if an earlier release throws, the later ones are
    // skipped. The fields below are still cleared either way.
    try {
      stopVideo()
      stopAudio()
      videoMediaStream?.release()
      audioMediaStream?.release()
      screenshareStream?.release()
    } catch (e: Exception) {
      DyteLogger.error("DyteCommonMediaUtils | dispose mediaStream release failed", e)
    }
    // videoTrack and audioTrack are not cleared here.
    videoMediaStream = null
    audioMediaStream = null
    screenshareStream = null
    DyteLogger.info("DyteCommonMediaUtils | audio/video streams disposed")
  }

  override fun onCameraClosed() {
    // Makes the next getVideoTrack call build a track again through createVideoTrack.
    videoTrack = null
  }

  /**
   * For example, after onCameraClosed videoTrack is null, so createVideoTrack re-reads videoStream
   * and reuses the cached stream if its track is still live.
   */
  override fun getVideoTrack(): VideoStreamTrack? = if (videoTrack == null || videoTrack?.readyState is MediaStreamTrackState.Ended) createVideoTrack() else videoTrack

  /**
   * Any value other than "iOS" selects the else branch in the video getter.
   */
  override fun setPlatform(platform: String) {
    this.platform = platform
  }
}
