/*
 * Sends host moderation commands for a meeting (kicking, muting and pinning peers) over a
 * room-node socket. Each method logs the action, optionally builds a JSON object payload, and
 * sends it with a matching outbound event type through sendPacket. The String reply is then
 * collapsed into Unit by the private evaluate helper. Any socket failure is replaced with a
 * DyteError carrying the action's own HostControlErrorCodes value. The only state is the injected
 * socket service, and the methods need no call order.
 */
package io.evbenor.core.host

import io.evbenor.core.DyteError
import io.evbenor.core.HostControlErrorCodes
import io.evbenor.core.Result
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class HostRoomNodeController(private val socketController: IRoomNodeSocketService) : IHostController {
    override suspend fun kickPeer(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::kickPeer::$peerId")
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(peerId)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.KICK_PEER,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Kick_Peer))
    }

    override suspend fun kickAll(): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::kickAll::")
        // The payload is null because the event names no peer, unlike the per-peer calls that send
        // an id.
        val result = socketController.sendPacket(
            OutboundMeetingEventType.KICK_ALL,
            null,
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Kick_All))
    }

    override suspend fun muteAllAudio(allowUnmute: Boolean?): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAllAudio::")

        val content = HashMap<String, JsonElement>()
        // With the default null, JsonPrimitive of a null Boolean yields JSON null, so the packet
        // carries {"allowUnMute": null}; note the wire key's capital M differs from the parameter
        // name.
        content["allowUnMute"] = JsonPrimitive(allowUnmute)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_ALL_AUDIO,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Mute_All_Audio))
    }

    override suspend fun muteAllVideo(): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAllVideo::")
        // This event has no unmute option, so it sends a null payload just as kickAll does.
        val result = socketController.sendPacket(OutboundMeetingEventType.MUTE_ALL_VIDEO, null)
        return result.evaluate(DyteError(HostControlErrorCodes.Mute_All_Video))
    }

    override suspend fun muteAudio(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteAudio::$peerId")
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(peerId)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_PEER_AUDIO,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Mute_Audio))
    }

    override suspend fun muteVideo(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::muteVideo::$peerId")
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(peerId)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.MUTE_PEER_VIDEO,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Mute_Video))
    }

    override suspend fun pinPeer(peerId: String): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::pinPeer::$peerId")
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(peerId)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.PIN_PARTICIPANT,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Pin_Peer))
    }

    override suspend fun unpinPeer(): Result<Unit, DyteError> {
        DyteLogger.info("DyteHost::unpinPeer::")
        // Unpinning is a pin request with a null id
        val content = HashMap<String, JsonElement>()
        // The cast picks the String? overload, because a bare null would be ambiguous among
        // JsonPrimitive's overloads; the result is JSON null, giving {"id": null} on the same
        // event pinPeer uses.
        content["id"] = JsonPrimitive(null as String?)
        val result = socketController.sendPacket(
            OutboundMeetingEventType.PIN_PARTICIPANT,
            JsonObject(content),
        )
        return result.evaluate(DyteError(HostControlErrorCodes.Unpin_Peer))
    }

    /**
     * Both the success string and the socket's own error are discarded. For example, any failed
     * KICK_PEER send comes back as Failure(DyteError(Kick_Peer)) whatever the cause, so callers
     * can only tell which action failed.
     */
    private fun Result<String, DyteError>.evaluate(localError: DyteError): Result<Unit, DyteError> {
        return when (this) {
            is Result.Failure -> {
                Result.Failure(localError)
            }

            is Result.Success -> {
                Result.Success(Unit)
            }
        }
    }
}
