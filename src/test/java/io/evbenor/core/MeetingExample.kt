package io.evbenor.core

import android.app.Activity
import android.content.Intent
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.media.ScreenCaptureActivity
import io.evbenor.core.media.ScreenCaptureService
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.network.models.PresetPermissions
import io.evbenor.roomnode.RoomNodeStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A host and a guest in one meeting on the room-node stand-in: run with `mvn -B test -Dtest=MeetingExample`. */
@RunWith(RobolectricTestRunner::class)
class MeetingExample {
    /**
     * Goes through fromMap with both audio and video enabled.
     */
    private fun info(token: String, baseUrl: String) = DyteMeetingInfoV2.fromMap(
        mapOf("authToken" to token, "enableAudio" to true, "enableVideo" to true, "baseUrl" to baseUrl),
    )

    @Test
    fun run() = runBlocking {
        // Each token maps to a display name and a preset; the guest's preset is all defaults.
        val standIn = RoomNodeStandIn(
            "example",
            mapOf(
                "host-token" to RoomNodeStandIn.Participant("Hana (host)", hostPermissions),
                "guest-token" to RoomNodeStandIn.Participant("Gil (guest)", PresetPermissions()),
            ),
        ).start()
        val context = RuntimeEnvironment.getApplication()
        val host = DyteMobileClient(context).apply { init(info("host-token", standIn.baseUrl)) }
        val guest = DyteMobileClient(context)
        // The listener is added before init, so events pushed while joining, such as the first
        // active list, are printed too.
        guest.addParticipantEventsListener(object : DyteParticipantEventsListener {
            override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) = println("guest sees pinned: ${participant.name}")
            override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) = println("guest sees unpinned: ${participant.name}")
            override fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) = println("guest sees active: ${active.map { it.name }}")
            override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) = println("guest sees left: ${participant.name}")
        })
        guest.init(info("guest-token", standIn.baseUrl))
        // The chat listener is added after init, so only messages sent later are printed.
        guest.chat.addListener(object : DyteChatEventsListener {
            override fun onNewChatMessage(message: DyteChatMessage) =
                println("guest gets ${message.type} from ${message.displayName} at ${message.time}: ${message.message ?: "${message.fileName ?: ""} ${message.link}"}")
        })
        val guestId = guest.participants.selfParticipant.id
        println("host permissions: ${host.permissions.toMap()}")
        // Safe calls print null for any track that was not created.
        println("host local tracks: audio ${host.audioTrack?.readyState}, video ${host.videoTrack?.readyState}; guest's video: ${guest.videoTrack?.readyState}")

        println("mute guest audio: ${host.host.muteAudio(guestId)}")
        println("pin guest: ${host.host.pinPeer(guestId)}")
        Thread.sleep(300)
        println("unpin: ${host.host.unpinPeer()}")
        Thread.sleep(300)
        guest.setPage(1)
        // Moving to page 1 and back makes the guest report new active lists for each page.
        guest.setPage(0)

        host.chat.sendMessageToPeers("Welcome, everyone")
        host.chat.sendMessageToPeers("Just for you", listOf(guestId))
        host.chat.sendImageMessageToPeers(File.createTempFile("slide", ".png").apply { writeBytes(byteArrayOf(1)) }.path)
        host.chat.sendFileMessageToPeers(File.createTempFile("agenda", ".txt").apply { writeText("1. hello") }.path)
        // runCatching turns the expected rejection of empty text into a printed exception instead
        // of a test failure.
        println("empty message: " + runCatching { host.chat.sendMessageToPeers("") }.exceptionOrNull())
        Thread.sleep(300)

        // Builds the consent activity and drives it through its lifecycle. The next line answers
        // the capture request it starts.
        val consent = Robolectric.buildActivity(ScreenCaptureActivity::class.java).setup().get()
        // Returning RESULT_OK for the pending request plays the user accepting. The activity then
        // starts the capture service, fetched on the next line.
        shadowOf(consent).receiveResult(shadowOf(consent).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val started = shadowOf(context).nextStartedService
        // Robolectric does not run started services on its own, so the service is created and
        // given its start command by hand. After that it should show a foreground notification.
        val service = Robolectric.buildService(ScreenCaptureService::class.java, started).create().startCommand(0, 1).get()
        println("screen capture service in the foreground: ${shadowOf(service).lastForegroundNotification != null}")
        // The screenshare track is created only after the service is running. Its size is read
        // from the source's capture format.
        val screen = host.media.createScreenshareTrack()
        println("screen track: ${screen?.readyState} at ${screen?.source?.captureFormat?.width}x${screen?.source?.captureFormat?.height}")

        println("kick guest: ${host.host.kickPeer(guestId)}")
        // An unknown peer prints as a Failure result rather than throwing.
        println("kick unknown peer: ${host.host.kickPeer("no-such-peer")}")
        Thread.sleep(300)
        host.leave()
        standIn.stop()
    }
}
