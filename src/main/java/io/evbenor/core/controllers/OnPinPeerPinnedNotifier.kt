/*
 * Calls onParticipantPinned on the listener it receives with the participant fixed at
 * construction; one instance can be applied to many listeners.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class OnPinPeerPinnedNotifier(
    private val participant: DyteJoinedMeetingParticipant,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onParticipantPinned(participant)
    }
}
