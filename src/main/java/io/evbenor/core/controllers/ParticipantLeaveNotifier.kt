package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

// The peer is read when the listener is notified, not when the notifier is created.
internal class ParticipantLeaveNotifier(
    private val peerToRemove: () -> DyteJoinedMeetingParticipant,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        // The supplier runs once per listener, so listeners can see different participants if its
        // result changes.
        it.onParticipantLeave(peerToRemove())
    }
}
