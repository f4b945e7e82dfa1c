/*
 * Declares the room-node socket contract. A send suspends until the reply carrying its own id
 * arrives. Subscriptions receive pushed events whose payload is a JSON object or null.
 */
package io.evbenor.core.socket

import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonObject

interface IRoomNodeSocketService {
    /** Sends one event and waits for its reply: the reply's payload, or its error. */
    suspend fun sendPacket(event: OutboundMeetingEventType, payload: JsonObject?): Result<String, DyteError>

    /** Hands each pushed [event] to [handler], one event at a time, in the order they came. */
    fun subscribe(event: InboundMeetingEventType, handler: suspend (JsonObject?) -> Unit)
}
