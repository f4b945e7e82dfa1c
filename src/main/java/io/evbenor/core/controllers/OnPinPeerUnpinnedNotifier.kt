/*
 * Calls onParticipantUnpinned on the listener it receives with the participant fixed at
 * construction; one instance can be applied to many listeners.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class OnPinPeerUnpinnedNotifier(
    private val pinned: DyteJoinedMeetingParticipant,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onParticipantUnpinned(pinned)
    }
}
