/*
 * Sends ACTIVATE_PEER or DEACTIVATE_PEER with the payload {"id": peerId} over the room socket. A
 * failed reply is only logged, with the event and peer id, and never thrown. Callers therefore
 * carry on whether or not the node accepted the change.
 */
package io.evbenor.core.controllers

import io.evbenor.core.Result
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Tells the HIVE media node which peers this client shows, so only their media is forwarded.
 */
internal class HiveController(private val socketController: IRoomNodeSocketService) {
    suspend fun activatePeer(peerId: String) = send(OutboundMeetingEventType.ACTIVATE_PEER, peerId)

    suspend fun deactivatePeer(peerId: String) = send(OutboundMeetingEventType.DEACTIVATE_PEER, peerId)

    private suspend fun send(event: OutboundMeetingEventType, peerId: String) {
        val result = socketController.sendPacket(event, JsonObject(mapOf("id" to JsonPrimitive(peerId))))
        if (result is Result.Failure) DyteLogger.error("HiveController::$event::$peerId::${result.value.message}")
    }
}
