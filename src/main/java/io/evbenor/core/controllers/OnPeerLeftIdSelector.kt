/*
 * Key selector returning a participant's id, used to deduplicate participant lists by id.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal object OnPeerLeftIdSelector : (DyteJoinedMeetingParticipant) -> String {
    override fun invoke(participant: DyteJoinedMeetingParticipant): String {
        return participant.id
    }
}
