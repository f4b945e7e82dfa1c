/*
 * Each constant's name is sent verbatim as the frame's event field, so renaming a constant changes
 * what is sent on the wire.
 */
package io.evbenor.core.socket.events

/** Events this client sends to the room node; each gets one reply. */
enum class OutboundMeetingEventType {
    JOIN_ROOM,
    KICK_PEER,
    KICK_ALL,
    MUTE_ALL_AUDIO,
    MUTE_ALL_VIDEO,
    MUTE_PEER_AUDIO,
    MUTE_PEER_VIDEO,
    PIN_PARTICIPANT,
    ACTIVATE_PEER,
    DEACTIVATE_PEER,
    SEND_CHAT_MESSAGE,
    GET_CHAT_MESSAGES,
}
