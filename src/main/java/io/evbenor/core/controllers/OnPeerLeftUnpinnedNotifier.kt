/*
 * Calls onParticipantUnpinned on the listener it receives, passing the participant fixed at
 * construction, so one instance notifies any number of listeners alike.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class OnPeerLeftUnpinnedNotifier(
    private val pinnedParticipant: DyteJoinedMeetingParticipant,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onParticipantUnpinned(pinnedParticipant)
    }
}
