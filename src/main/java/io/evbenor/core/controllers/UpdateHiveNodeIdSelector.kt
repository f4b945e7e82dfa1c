/*
 * Maps a participant to its id, for use as a selector wherever participants are keyed by id.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal object UpdateHiveNodeIdSelector : (DyteJoinedMeetingParticipant) -> String {
    override fun invoke(participant: DyteJoinedMeetingParticipant): String {
        return participant.id
    }
}
