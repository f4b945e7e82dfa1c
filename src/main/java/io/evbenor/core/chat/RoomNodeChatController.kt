/*
 * Fills in the socket hooks of the base chat controller. Each send builds one JSON object of type,
 * peerIds and the message's own fields, and goes out through send. send turns a failed socket
 * reply into an exception. Live NEW_CHAT_MESSAGE packets and the GET_CHAT_MESSAGES reply both go
 * through toMessage, so history and new messages are parsed the same way.
 */
package io.evbenor.core.chat

import io.evbenor.core.Result
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteMessageType
import io.evbenor.core.network.ApiClient
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * The chat over the room node: messages go out as SEND_CHAT_MESSAGE with the chosen peer ids,
 * come in as NEW_CHAT_MESSAGE, and the history is loaded with GET_CHAT_MESSAGES.
 */
internal class RoomNodeChatController(
    platformUtilsProvider: IDytePlatformUtilsProvider,
    canSendChatText: Boolean,
    canSendChatFile: Boolean,
    canSendPrivateChatText: Boolean,
    canSendPrivateChatFile: Boolean,
    chatFileUploader: ChatFileUploader,
    scope: CoroutineScope,
    private val socketController: IRoomNodeSocketService,
) : BaseChatController(
    platformUtilsProvider,
    canSendChatText,
    canSendChatFile,
    canSendPrivateChatText,
    canSendPrivateChatFile,
    chatFileUploader,
    scope,
) {
    /**
     * Subscribes at construction, so messages can arrive as soon as the socket dispatches events.
     * A null payload is dropped.
     */
    init {
        socketController.subscribe(InboundMeetingEventType.NEW_CHAT_MESSAGE) { payload ->
            payload?.let { handleMessage(toMessage(it)) }
        }
    }

    /**
     * The reply must be a JSON array of objects. Anything else makes jsonArray or jsonObject throw
     * IllegalArgumentException.
     */
    override suspend fun getChatMessages(): List<DyteChatMessage> =
        ApiClient.json.parseToJsonElement(send(OutboundMeetingEventType.GET_CHAT_MESSAGES, null))
            .jsonArray.map { toMessage(it.jsonObject) }

    override suspend fun sendTextMessageSocket(message: String, peerIds: List<String>) {
        sendMessage(DyteMessageType.TEXT, peerIds, "message" to JsonPrimitive(message))
    }

    /**
     * Sends the given path unchanged as the message's link.
     */
    override suspend fun sendImageMessageSocket(path: String, peerIds: List<String>) {
        sendMessage(DyteMessageType.IMAGE, peerIds, "link" to JsonPrimitive(path))
    }

    /**
     * Without peer ids, the file goes with an empty peerIds array.
     */
    override suspend fun sendFileMessageSocket(fileUrl: String, fileName: String, fileSize: Long) {
        sendFileMessageSocket(fileUrl, fileName, fileSize, emptyList())
    }

    override suspend fun sendFileMessageSocket(fileUrl: String, fileName: String, fileSize: Long, peerIds: List<String>) {
        sendMessage(
            DyteMessageType.FILE,
            peerIds,
            "link" to JsonPrimitive(fileUrl),
            "name" to JsonPrimitive(fileName),
            "size" to JsonPrimitive(fileSize),
        )
    }

    /**
     * Example: text "hi" to peer p1 sends {"type":"TEXT","peerIds":["p1"],"message":"hi"}. The
     * fields are added last, so a field keyed type or peerIds would replace that entry.
     */
    private suspend fun sendMessage(type: DyteMessageType, peerIds: List<String>, vararg fields: Pair<String, JsonElement>) {
        send(
            OutboundMeetingEventType.SEND_CHAT_MESSAGE,
            JsonObject(mapOf("type" to JsonPrimitive(type.name), "peerIds" to JsonArray(peerIds.map(::JsonPrimitive))) + fields),
        )
    }

    /**
     * Returns the reply text on success. On failure it throws a plain Exception naming the event
     * and the failure's message, which nothing here catches.
     */
    private suspend fun send(event: OutboundMeetingEventType, payload: JsonObject?): String =
        when (val result = socketController.sendPacket(event, payload)) {
            is Result.Success -> result.value
            is Result.Failure -> throw Exception("DyteChat::$event::${result.value.message}")
        }

    /**
     * A missing userId or displayName becomes an empty string, and a missing type means TEXT. An
     * unknown type name makes valueOf throw IllegalArgumentException. A field holding an object or
     * array makes jsonPrimitive throw, while JSON null reads as null. size and time accept numbers
     * or numeric strings and give null otherwise.
     */
    private fun toMessage(packet: JsonObject): DyteChatMessage {
        fun field(name: String) = packet[name]?.jsonPrimitive?.contentOrNull
        return DyteChatMessage(
            userId = field("userId").orEmpty(),
            displayName = field("displayName").orEmpty(),
            type = DyteMessageType.valueOf(field("type") ?: DyteMessageType.TEXT.name),
            message = field("message"),
            link = field("link"),
            fileName = field("name"),
            fileSize = packet["size"]?.jsonPrimitive?.longOrNull,
            time = parseTime(packet["time"]?.jsonPrimitive?.longOrNull),
        )
    }
}
