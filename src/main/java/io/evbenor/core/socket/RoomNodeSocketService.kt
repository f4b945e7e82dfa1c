/*
 * Keeps one WebSocket to the room node and multiplexes it. sendPacket tags each request with a
 * fresh id and parks a deferred under that id. The read loop started by connect completes the
 * deferred when the matching reply arrives. Pushed events go through an unbounded channel to the
 * handlers added by subscribe. connect must run before sendPacket can succeed, and dispatchEvents
 * must be called once before any handler runs. When the socket closes, every sender still waiting
 * gets a Not_Connected failure.
 */
package io.evbenor.core.socket

import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.network.ApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The room-node socket over the ApiClient's HttpClient, so the default request headers go on the
 * socket too. Text frames: out `{"id":n,"event":..,"payload":{..}|null}`, reply
 * `{"id":n,"payload":".."}` or `{"id":n,"error":".."}`, push `{"event":..,"payload":{..}}`.
 */
internal class RoomNodeSocketService(
    private val apiClient: ApiClient,
    private val scope: CoroutineScope,
) : IRoomNodeSocketService {
    /**
     * Null before connect and again after the read loop ends; sendPacket checks it to fail at once
     * rather than wait.
     */
    private var session: DefaultClientWebSocketSession? = null
    /**
     * Ids start at 1 and only grow, so two pending requests never share a key in replies.
     */
    private val lastId = AtomicInteger()
    /**
     * Whoever removes an entry first (the reply, a send failure or the close) completes it, so
     * each deferred is completed once.
     */
    private val replies = ConcurrentHashMap<Int, CompletableDeferred<Result<String, DyteError>>>()
    /**
     * Copy-on-write lists let subscribe add handlers while dispatch iterates over them.
     */
    private val handlers = ConcurrentHashMap<InboundMeetingEventType, MutableList<suspend (JsonObject?) -> Unit>>()

    // Pushed events wait here until dispatchEvents starts, so none is lost while the client sets up.
    private val pushed = Channel<Pair<InboundMeetingEventType, JsonObject?>>(Channel.UNLIMITED)

    suspend fun connect() {
        val socket = apiClient.httpClient.webSocketSession(apiClient.socketUrl)
        session = socket
        // The read loop runs in scope, so connect returns right after the handshake. Non-text
        // frames are ignored.
        scope.launch {
            try {
                for (frame in socket.incoming) {
                    if (frame is Frame.Text) onText(frame.readText())
                }
            } finally {
                DyteLogger.info("RoomNodeSocketService::closed")
                session = null
                // Removing every key fails all pending senders. For example, three waiting
                // sendPacket calls each resume with Not_Connected "socket closed".
                replies.keys.forEach { replies.remove(it)?.complete(failure(SocketErrorCodes.Not_Connected, "socket closed")) }
            }
        }
    }

    /**
     * A single consumer takes events one at a time. All handlers for one event run, in
     * subscription order, before the next event is taken. This gives the in-order delivery that
     * subscribe promises.
     */
    fun dispatchEvents() {
        scope.launch {
            for ((event, payload) in pushed) {
                handlers[event]?.forEach {
                    // A handler that throws is logged and skipped, so later handlers and later
                    // events still run.
                    try {
                        it(payload)
                    } catch (e: Exception) {
                        DyteLogger.error("RoomNodeSocketService::handler::$event", e)
                    }
                }
            }
        }
    }

    suspend fun disconnect() {
        session?.close()
    }

    override fun subscribe(event: InboundMeetingEventType, handler: suspend (JsonObject?) -> Unit) {
        // Handlers accumulate per event and are never removed.
        handlers.getOrPut(event) { CopyOnWriteArrayList() }.add(handler)
    }

    override suspend fun sendPacket(event: OutboundMeetingEventType, payload: JsonObject?): Result<String, DyteError> {
        val socket = session ?: return failure(SocketErrorCodes.Not_Connected, "socket not connected")
        val id = lastId.incrementAndGet()
        val reply = CompletableDeferred<Result<String, DyteError>>()
        // The deferred is registered before the frame is written, so even an immediate reply finds
        // it.
        replies[id] = reply
        try {
            socket.send(Frame.Text(buildJsonObject {
                put("id", id)
                put("event", event.name)
                put("payload", payload ?: JsonNull)
            }.toString()))
        } catch (e: Exception) {
            // After a failed write no reply will ever come for this id, so the entry is dropped
            // and Send_Failed is returned at once.
            replies.remove(id)
            return failure(SocketErrorCodes.Send_Failed, e.message)
        }
        // Suspends until the reply or the close handler completes the deferred. There is no
        // timeout here.
        return reply.await()
    }

    private suspend fun onText(text: String) {
        val packet = ApiClient.json.parseToJsonElement(text).jsonObject
        // A numeric id marks a reply. A packet without one is treated as a pushed event.
        val id = packet["id"]?.jsonPrimitive?.intOrNull
        if (id != null) {
            val error = packet["error"]?.jsonPrimitive?.content
            // An error field wins over payload. A reply with neither gives Success(""). A reply
            // with an unknown id is dropped.
            replies.remove(id)?.complete(
                if (error != null) failure(SocketErrorCodes.Error_Reply, error)
                else Result.Success((packet["payload"] as? JsonPrimitive)?.content ?: ""),
            )
            return
        }
        // The event name must exactly match an enum constant; unknown events are dropped.
        val event = InboundMeetingEventType.entries.find { it.name == packet["event"]?.jsonPrimitive?.content } ?: return
        // A payload that is missing, null or not an object is delivered as null.
        pushed.send(event to packet["payload"] as? JsonObject)
    }

    private fun failure(code: SocketErrorCodes, message: String?) = Result.Failure(DyteError(code, message))
}
