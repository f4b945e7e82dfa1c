/*
 * Constant names are matched exactly against the event strings in pushed frames.
 */
package io.evbenor.core.socket.events

/** Events the room node pushes to the room. */
enum class InboundMeetingEventType {
    PEER_JOINED,
    PEER_LEFT,
    PEER_PINNED,
    NEW_CHAT_MESSAGE,
}
