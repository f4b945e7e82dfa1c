/*
 * Stand-in for the room-node server and the meeting API, which can't be had here (test scope only):
 * a Ktor server on a free loopback port, for one room. It knows its participants by bearer token,
 * serves their v1 and v2 presets, answers each room-node event (an unknown peer id gets an error
 * reply), pushes PEER_JOINED, PEER_LEFT, PEER_PINNED and NEW_CHAT_MESSAGE to the room, and stores
 * uploaded files. No media is forwarded.
 */
package io.evbenor.roomnode

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PresetPermissions
import io.evbenor.core.network.models.UserPreset
import io.evbenor.core.network.models.UserPresetData
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class RoomNodeStandIn(private val roomName: String, private val participants: Map<String, Participant>) {
    /** A participant known by its bearer token. */
    class Participant(
        val name: String,
        val permissions: PresetPermissions,
        val stageStatus: StageStatus = StageStatus.ON_STAGE,
    )

    /** What a peer sent over the socket. */
    class Received(val peerId: String, val event: String, val payload: JsonElement)

    private class Peer(val info: DyteJoinedMeetingParticipant, val session: DefaultWebSocketServerSession)

    private class ChatMessage(val recipients: List<String>?, val message: JsonObject)

    val roomUUID: String = UUID.randomUUID().toString()
    val received = CopyOnWriteArrayList<Received>()
    val requestHeaders = CopyOnWriteArrayList<Pair<String, Headers>>()
    private val peers = CopyOnWriteArrayList<Peer>()
    private val messages = CopyOnWriteArrayList<ChatMessage>()
    private val files = CopyOnWriteArrayList<ByteArray>()
    private var pinnedPeerId: String? = null
    private lateinit var server: EmbeddedServer<*, *>
    lateinit var baseUrl: String
        private set

    fun start(): RoomNodeStandIn {
        server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(WebSockets)
            install(ContentNegotiation) { json() }
            routing {
                get("/v1/userpreset") {
                    val caller = knownCaller(call) ?: return@get call.respond(HttpStatusCode.Unauthorized)
                    call.respond(UserPresetDataWrapper(UserPresetData(UserPreset(caller.permissions))))
                }
                get("/v2/participant/preset") {
                    val caller = knownCaller(call) ?: return@get call.respond(HttpStatusCode.Unauthorized)
                    call.respond(ParticipantPreset(caller.permissions))
                }
                post("/v2/rooms/{room}/files") {
                    knownCaller(call) ?: return@post call.respond(HttpStatusCode.Unauthorized)
                    if (call.parameters["room"] != roomUUID) return@post call.respond(HttpStatusCode.NotFound)
                    files.add(call.receive<ByteArray>())
                    call.respondText("$baseUrl/files/${files.size - 1}/${call.request.queryParameters["name"]}")
                }
                get("/files/{index}/{name}") {
                    val file = call.parameters["index"]?.toIntOrNull()?.let { files.getOrNull(it) }
                    if (file == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(file)
                }
                webSocket("/socket") {
                    val caller = knownCaller(call)
                    val peerId = call.request.headers["dyte-tracing-id"]
                    if (caller == null || peerId == null) {
                        close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unknown token"))
                    } else {
                        serve(peerId, caller)
                    }
                }
            }
        }.start()
        baseUrl = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        server.stop(0, 0)
    }

    private fun knownCaller(call: ApplicationCall): Participant? {
        requestHeaders.add(call.request.path() to Headers.build { appendAll(call.request.headers) })
        return participants[call.request.headers["Authorization"]?.removePrefix("Bearer ")]
    }

    private suspend fun DefaultWebSocketServerSession.serve(peerId: String, caller: Participant) {
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val packet = Json.parseToJsonElement(frame.readText()).jsonObject
                val event = packet["event"]!!.jsonPrimitive.content
                val payload = packet["payload"] ?: JsonPrimitive(null as String?)
                received.add(Received(peerId, event, payload))
                val answer = runCatching { answer(peerId, caller, event, payload as? JsonObject, this) }
                send(Frame.Text(buildJsonObject {
                    put("id", packet["id"]!!.jsonPrimitive.int)
                    answer.onSuccess { put("payload", it) }.onFailure { put("error", it.message ?: it.toString()) }
                }.toString()))
            }
        } finally {
            if (peers.removeIf { it.info.id == peerId }) {
                if (pinnedPeerId == peerId) pinnedPeerId = null
                push("PEER_LEFT", buildJsonObject { put("id", peerId) })
            }
        }
    }

    private suspend fun answer(
        peerId: String,
        caller: Participant,
        event: String,
        payload: JsonObject?,
        session: DefaultWebSocketServerSession,
    ): String {
        val targetId = payload?.get("id")?.jsonPrimitive?.contentOrNull
        val target = targetId?.let { id -> requireNotNull(peers.find { it.info.id == id }) { "unknown peer $id" } }
        return when (event) {
            "JOIN_ROOM" -> {
                payload?.get("roomName")?.jsonPrimitive?.content?.let { require(it == roomName) { "unknown room $it" } }
                val self = DyteJoinedMeetingParticipant(peerId, caller.name, caller.stageStatus)
                push("PEER_JOINED", Json.encodeToJsonElement(self).jsonObject)
                peers.add(Peer(self, session))
                buildJsonObject {
                    put("roomUUID", roomUUID)
                    put("mediaRoomType", "HIVE")
                    put("peers", Json.encodeToJsonElement(peers.map { it.info }))
                    put("pinnedPeerId", pinnedPeerId)
                }.toString()
            }
            "KICK_PEER" -> requireNotNull(target) { "no peer id" }.session.close().let { "kicked" }
            "KICK_ALL" -> peers.filter { it.info.id != peerId }.forEach { it.session.close() }.let { "kicked" }
            "MUTE_ALL_AUDIO", "MUTE_ALL_VIDEO" -> "muted"
            "MUTE_PEER_AUDIO", "MUTE_PEER_VIDEO" -> requireNotNull(target) { "no peer id" }.let { "muted" }
            "PIN_PARTICIPANT" -> {
                pinnedPeerId = targetId
                push("PEER_PINNED", buildJsonObject { put("id", targetId) })
                if (targetId == null) "unpinned" else "pinned"
            }
            "ACTIVATE_PEER", "DEACTIVATE_PEER" -> requireNotNull(target) { "no peer id" }.let { "done" }
            "SEND_CHAT_MESSAGE" -> {
                val to = payload!!["peerIds"]!!.jsonArray.map { id -> id.jsonPrimitive.content }
                to.forEach { id -> require(peers.any { it.info.id == id }) { "unknown peer $id" } }
                val message = JsonObject(
                    payload - "peerIds" + mapOf(
                        "userId" to JsonPrimitive(peerId),
                        "displayName" to JsonPrimitive(caller.name),
                        "time" to JsonPrimitive(System.currentTimeMillis() / 1000),
                    ),
                )
                val recipients = if (to.isEmpty()) null else to + peerId
                messages.add(ChatMessage(recipients, message))
                push("NEW_CHAT_MESSAGE", message, recipients)
                "sent"
            }
            "GET_CHAT_MESSAGES" -> JsonArray(messages.filter { it.recipients?.contains(peerId) ?: true }.map { it.message }).toString()
            else -> error("unknown event $event")
        }
    }

    /** Pushes an event to the peers in the room, or only to [recipients]. */
    private suspend fun push(event: String, payload: JsonObject, recipients: List<String>? = null) {
        val packet = buildJsonObject {
            put("event", event)
            put("payload", payload)
        }.toString()
        peers.filter { recipients?.contains(it.info.id) ?: true }.forEach { peer ->
            runCatching { peer.session.send(Frame.Text(packet)) }
        }
    }
}
