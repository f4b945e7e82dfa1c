package io.evbenor.core

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteMediaPermission.ALLOWED
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.network.info.ChatPermissions
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.network.info.MediaPermissions
import io.evbenor.core.network.info.PrivateChatPermissions
import io.evbenor.core.network.info.VideoPermission
import io.evbenor.core.network.models.PresetPermissions
import io.evbenor.roomnode.RoomNodeStandIn
import io.evbenor.roomnode.RoomNodeStandIn.Participant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Grants full host rights, allowed media, and both text and files in public and private chat; the
 * other presets build on PresetPermissions defaults.
 */
val hostPermissions = PresetPermissions(
    host = HostPermissions(true, true, true, true, true),
    media = MediaPermissions(VideoPermission(ALLOWED), ALLOWED),
    chat = ChatPermissions(canSendText = true, canSendFiles = true),
    privateChat = PrivateChatPermissions(canSendText = true, canSendFiles = true),
)

/** The stand-in with a host, guests (public text only) and an off-stage viewer (nothing allowed). */
class TestRoom : AutoCloseable {
    val standIn = RoomNodeStandIn(
        "room",
        mapOf(
            "host-token" to Participant("Host", hostPermissions),
            "guest-token" to Participant("Guest", PresetPermissions(chat = ChatPermissions(canSendText = true))),
            "viewer-token" to Participant("Viewer", PresetPermissions(), StageStatus.OFF_STAGE),
        ),
    ).start()
    // Kept so close can leave every client joined here.
    private val clients = mutableListOf<DyteMobileClient>()

    // Audio is always passed as false; video is on only when asked.
    fun join(token: String, listener: DyteParticipantEventsListener? = null, enableVideo: Boolean = false) =
        DyteMobileClient(RuntimeEnvironment.getApplication()).also { client ->
            clients.add(client)
            // Attached before init, so callbacks fired while joining are recorded too.
            listener?.let(client::addParticipantEventsListener)
            // init runs blocking, so join returns a joined client or throws.
            runBlocking { client.init(DyteMeetingInfoV2(token, false, enableVideo, standIn.baseUrl)) }
        }

    override fun close() {
        runBlocking { clients.forEach { runCatching { it.leave() } } }
        standIn.stop()
    }
}

val DyteMobileClient.id get() = participants.selfParticipant.id

/** Records listener calls as short lines, taken in the order they came. */
class Recorder : DyteParticipantEventsListener, DyteChatEventsListener {
    private val events = LinkedBlockingQueue<String>()

    /**
     * Waits up to 10 seconds. On timeout it returns "nothing", so the caller's assertEquals fails
     * with a readable value.
     */
    fun next(): String = events.poll(10, TimeUnit.SECONDS) ?: "nothing"

    override fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) { events.add("pinned ${participant.id}") }

    override fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) { events.add("unpinned ${participant.id}") }

    override fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) { events.add("left ${participant.id}") }

    override fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {
        // Ids are joined with commas, so an empty list records "active " with a trailing space.
        events.add("active " + active.joinToString(",") { it.id })
    }

    override fun onNewChatMessage(message: DyteChatMessage) {
        events.add("new ${message.type} ${message.displayName} ${message.message ?: message.fileName ?: "image"}")
    }

    override fun onChatUpdates(messages: List<DyteChatMessage>) { events.add("updates ${messages.size}") }
}

fun waitFor(check: () -> Boolean) {
    // 400 tries 25 ms apart give about 10 seconds before the test fails.
    repeat(400) {
        if (check()) return
        Thread.sleep(25)
    }
    fail("condition not met")
}
