/*
 * Wraps one participant so that invoking it with a listener calls that listener's
 * onParticipantPinned with the participant captured at construction.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class HandleRoomJoinedPinnedNotifier(
    private val pinnedParticipant: DyteJoinedMeetingParticipant,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onParticipantPinned(pinnedParticipant)
    }
}
