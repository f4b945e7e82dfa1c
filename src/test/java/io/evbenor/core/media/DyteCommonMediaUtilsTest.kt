/*
 * Unit-tests DyteCommonMediaUtils against the shared MediaDevices list. Streams are cached until
 * released, camera switching follows whether video is enabled, track creation depends on which
 * devices are present, and dispose ends tracks. Tests that edit the global device list get it
 * restored afterwards.
 */
package io.evbenor.core.media

import io.evbenor.webrtc.FacingMode
import io.evbenor.webrtc.MediaDeviceKind
import io.evbenor.webrtc.MediaDevices
import io.evbenor.webrtc.MediaStreamTrackState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class DyteCommonMediaUtilsTest {
    private val media = DyteCommonMediaUtils()
    /**
     * A copy of the global device list, so restoreDevices can undo removals made by a test.
     */
    private val devices = MediaDevices.devices.toList()

    @After
    fun restoreDevices() {
        MediaDevices.devices.clear()
        MediaDevices.devices.addAll(devices)
    }

    @Test
    fun streamsAreReusedWhileLive() {
        val video = media.videoStream!!
        assertSame(video, media.videoStream)
        val audio = media.audioStream!!
        assertSame(audio, media.audioStream)
        video.release()
        // Once released, the next read builds a new stream.
        assertNotSame(video, media.videoStream)
    }

    @Test
    fun theCameraSwitchesOnlyWhileVideoIsEnabled() {
        val track = media.createVideoTrack()!!
        media.stopVideo()
        media.switchCamera()
        // With video stopped, the switch is ignored and the camera stays user-facing.
        assertEquals(FacingMode.User, track.facingMode)
        media.resumeVideo()
        media.switchCamera()
        assertEquals(FacingMode.Environment, track.facingMode)
        media.dispose()
        // A track created after dispose keeps the last facing mode, Environment.
        assertEquals(FacingMode.Environment, media.createVideoTrack()!!.facingMode)
    }

    @Test
    fun noCameraGivesNoVideo() {
        MediaDevices.devices.removeAll { it.kind == MediaDeviceKind.VideoInput }
        assertNull(media.createVideoTrack())
    }

    @Test
    fun disposeStopsAndEndsTheTracks() {
        val video = media.createVideoTrack()!!
        val audio = media.createAudioTrack()!!
        media.dispose()
        assertFalse(video.enabled || audio.enabled)
        assertEquals(MediaStreamTrackState.Ended, video.readyState)
        assertEquals(MediaStreamTrackState.Ended, audio.readyState)
        // The track returned after dispose is not the ended one.
        assertNotSame(video, media.getVideoTrack())
    }
}
