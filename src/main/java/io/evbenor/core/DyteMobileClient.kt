/*
 * Runs one meeting session in a fixed order. Permissions come over HTTP first. Then the room
 * socket connects, JOIN_ROOM is sent and its reply decoded. Only after that are the host,
 * participant and chat controllers built on that one socket, and the peer events subscribed before
 * any events are dispatched. Listeners given early wait in a list until the participant controller
 * exists. meetingState follows init, and leave tears down the socket, media, HTTP client and
 * coroutine scope.
 */
package io.evbenor.core

import android.content.Context
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.ChatFileUploader
import io.evbenor.core.chat.RoomNodeChatController
import io.evbenor.core.controllers.HiveController
import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.host.HostRoomNodeController
import io.evbenor.core.host.IHostController
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.media.DyteCommonMediaUtils
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteMeetingState
import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.info.DyteMediaRoomType
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.AndroidPlatformUtils
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The meeting client: `init` fetches this participant's preset, joins the room over the room node
 * and sets up host controls, participants, chat and local media.
 */
class DyteMobileClient(private val context: Context) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. The socket and
     * chat get this scope, and only leave cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set by init and shared with the socket and the chat uploader. Reading it or socket before
     * init throws UninitializedPropertyAccessException, and leave reads both.
     */
    private lateinit var apiClient: ApiClient
    private lateinit var socket: RoomNodeSocketService

    /**
     * Goes from NotInitialised to InitStarted, then to InitCompleted or InitFailed. Every init
     * call sets it back to InitStarted.
     */
    internal var meetingState = DyteMeetingState.NotInitialised
        private set

    /**
     * Set from the fetched preset, before the join reply overwrites its mediaRoomType.
     */
    lateinit var permissions: SelfPermissions
        private set
    /**
     * These are set only after a successful join. Before that, reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var host: IHostController
        private set
    lateinit var participants: ParticipantController
        private set
    lateinit var chat: BaseChatController
        private set
    /**
     * Made with the client rather than in init, so it exists before init and leave disposes it.
     */
    val media = DyteCommonMediaUtils()

    /** The local tracks made at init, when enabled and allowed. */
    var audioTrack: AudioStreamTrack? = null
        private set
    var videoTrack: VideoStreamTrack? = null
        private set

    /**
     * Keeps every listener ever added, so init can pass them to the participant controller it
     * creates.
     */
    private val participantListeners = CopyOnWriteArrayList<DyteParticipantEventsListener>()

    /** Also takes a listener before init, so the events of joining reach it. */
    fun addParticipantEventsListener(listener: DyteParticipantEventsListener) {
        participantListeners.add(listener)
        // Before init, participants is unset, so the listener stays only in the list until init
        // adds it.
        if (::participants.isInitialized) participants.addListener(listener)
    }

    /**
     * This path sends no room name, so JOIN_ROOM carries no payload. Permissions come from the v2
     * participant preset.
     */
    suspend fun init(meetingInfo: DyteMeetingInfoV2) = with(meetingInfo) {
        init(authToken, baseUrl, enableAudio, enableVideo, null) {
            SelfPermissions.getParticipantPermissionsFromV2(it.getParticipantPreset())
        }
    }

    /** Joins the room named in [meetingInfo]. */
    suspend fun init(meetingInfo: DyteMeetingInfo) = with(meetingInfo) {
        // This path sends roomName with JOIN_ROOM and reads permissions from the v1 user preset.
        init(authToken, baseUrl, enableAudio, enableVideo, roomName) {
            SelfPermissions.getParticipantPermissionsFromV1(it.getUserPresetData())
        }
    }

    /**
     * Any exception from any step below lands in the catch. That includes a failed preset fetch, a
     * failed join, a bad reply or a missing self entry.
     */
    private suspend fun init(
        authToken: String,
        baseUrl: String,
        enableAudio: Boolean,
        enableVideo: Boolean,
        roomName: String?,
        fetchPermissions: suspend (ApiClient) -> SelfPermissions,
    ) {
        // Set before anything can throw, so a failure always moves on to InitFailed.
        meetingState = DyteMeetingState.InitStarted
        try {
            // A fresh ApiClient means a fresh random peerId on each init. The self lookup below
            // matches on it.
            apiClient = ApiClient(baseUrl, authToken)
            // The preset is fetched before the socket opens, so a preset failure never opens a
            // socket.
            permissions = fetchPermissions(apiClient)
            socket = RoomNodeSocketService(apiClient, scope)
            socket.connect()
            // For v1 the payload is {"roomName": name}; for v2 it is null.
            val joinRequest = roomName?.let { JsonObject(mapOf("roomName" to JsonPrimitive(it))) }
            // A Failure becomes an IllegalStateException carrying the reply's message. A Success
            // is the reply text, decoded with unknown keys ignored. Its mediaRoomType must be a
            // DyteMediaRoomType name, or decoding throws.
            val joined: RoomJoined = when (val reply = socket.sendPacket(OutboundMeetingEventType.JOIN_ROOM, joinRequest)) {
                is Result.Success -> ApiClient.json.decodeFromString(reply.value)
                is Result.Failure -> throw IllegalStateException("join room failed: ${reply.value.message}")
            }
            permissions.mediaRoomType = joined.mediaRoomType
            // first throws NoSuchElementException when no peer in the reply has this client's
            // peerId.
            val self = joined.peers.first { it.id == apiClient.peerId }

            host = HostRoomNodeController(socket)
            participants = ParticipantController(self, HiveController(socket))
            participantListeners.forEach(participants::addListener)
            // The !! makes a null payload throw inside the joined and left handlers. PEER_PINNED
            // instead treats a null payload or a missing id as an unpin.
            socket.subscribe(InboundMeetingEventType.PEER_JOINED) {
                participants.onPeerJoined(ApiClient.json.decodeFromJsonElement(it!!))
            }
            socket.subscribe(InboundMeetingEventType.PEER_LEFT) { participants.onPeerLeft(it!!.id()!!) }
            socket.subscribe(InboundMeetingEventType.PEER_PINNED) { participants.onPinPeer(it?.id()) }
            // Fills the lists from the join reply, sets any pinned peer and activates page 0. It
            // runs after the listeners above are added, so they hear its events.
            participants.handleRoomJoined(joined.peers, joined.pinnedPeerId)

            // Send rights come from the preset's chat and private-chat sections. The uploader uses
            // this init's ApiClient.
            chat = RoomNodeChatController(
                AndroidPlatformUtils(context),
                permissions.chat.canSendText,
                permissions.chat.canSendFiles,
                permissions.privateChat.canSendText,
                permissions.privateChat.canSendFiles,
                ChatFileUploader(apiClient),
                scope,
                socket,
            )
            chat.setRoomUUID(joined.roomUUID)
            // Comes after every subscription, the joined state and the chat room id are in place.
            socket.dispatchEvents()

            // A track is made only when the caller asked for it and the permission check passes
            // for self's stage status. Otherwise it stays null.
            if (enableAudio && permissions.canPublishAudio(self.stageStatus)) audioTrack = media.createAudioTrack()
            if (enableVideo && permissions.canPublishVideo(self.stageStatus)) videoTrack = media.createVideoTrack()
            meetingState = DyteMeetingState.InitCompleted
        } catch (e: Exception) {
            // Logs, then rethrows so the caller still sees the error. Fields set before the
            // failing step stay set.
            DyteLogger.error("DyteMobileClient::init::failed", e)
            meetingState = DyteMeetingState.InitFailed
            throw e
        }
    }

    /** Shows page [page] of the on-stage participants. */
    suspend fun setPage(page: Int) {
        // Pages start at 0, and page 2 covers on-stage positions 12 to 17. Called before init, it
        // throws UninitializedPropertyAccessException.
        participants.processNewPage(page)
    }

    /**
     * Needs socket and apiClient set by init. After a failed init, they are set only if init got
     * that far.
     */
    suspend fun leave() {
        socket.disconnect()
        media.dispose()
        apiClient.httpClient.close()
        // Cancelled last, so the closes above run before the coroutines in the shared scope stop.
        scope.cancel()
    }

    /**
     * Returns the "id" field as text, or null when it is absent or JSON null. A non-primitive "id"
     * makes jsonPrimitive throw IllegalArgumentException.
     */
    private fun JsonObject.id() = get("id")?.jsonPrimitive?.contentOrNull

    /** The JOIN_ROOM reply. */
    @Serializable
    private class RoomJoined(
        val roomUUID: String,
        val mediaRoomType: DyteMediaRoomType,
        val peers: List<DyteJoinedMeetingParticipant>,
        val pinnedPeerId: String? = null,
    )
}
