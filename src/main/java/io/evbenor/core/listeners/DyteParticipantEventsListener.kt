/*
 * Callbacks for pin, unpin, active-list and leave events. Each has an empty default, so a listener
 * overrides only the ones it needs.
 */
package io.evbenor.core.listeners

import io.evbenor.core.models.DyteJoinedMeetingParticipant

interface DyteParticipantEventsListener {
    fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) {}

    fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {}

    fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {}

    fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) {}
}
