/*
 * Drives screen-share consent under Robolectric: the capture activity gets a result code for its
 * consent request and must finish either way. On RESULT_OK the test starts the service the
 * application recorded and checks its foreground notification and the stored consent intent. It
 * then captures through DyteCommonMediaUtils, reading the format from the VideoSource before and
 * after cleanup.
 */
package io.evbenor.core.media

import android.app.Activity
import android.content.Intent
import io.evbenor.core.TestRoom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureTest {
    private val application = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Takes the intent the activity started for a result and answers it with resultCode and data
     * whose action is "consent", so later checks can recognise that data.
     */
    private fun answerConsent(resultCode: Int) = Robolectric.buildActivity(ScreenCaptureActivity::class.java).setup().get().also {
        shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, resultCode, Intent("consent"))
        assertTrue(it.isFinishing)
    }

    @Test
    fun consentStartsTheForegroundServiceAndTheScreenIsCaptured() {
        answerConsent(Activity.RESULT_OK)
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        val service = Robolectric.buildService(ScreenCaptureService::class.java, application.nextStartedService).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertEquals("consent", ScreenCaptureService.screenCaptureIntent?.action)

        val media = DyteCommonMediaUtils()
        val source = media.createScreenshareTrack()!!.source!!
        // Width, height and rate come from what the capturer reported to its source when it
        // started.
        assertEquals(listOf(1280, 720, 30), listOf(source.captureFormat?.width, source.captureFormat?.height, source.framerate))
        media.cleanupScreenshare()
        assertNull(source.captureFormat)

        service.destroy()
        // The stream is gone once the service is destroyed.
        assertNull(media.getScreenshareStream())
    }

    @Test
    fun deniedConsentStartsNoService() {
        answerConsent(Activity.RESULT_CANCELED)
        assertNull(application.nextStartedService)
    }

    @Test
    fun initMakesAVideoTrackOnlyWhenAllowed() = TestRoom().use { room ->
        assertNotNull(room.join("host-token", enableVideo = true).videoTrack)
        // Same enableVideo request as above; only the token differs, and that alone decides
        // whether a track is made.
        assertNull(room.join("viewer-token", enableVideo = true).videoTrack)
    }
}
