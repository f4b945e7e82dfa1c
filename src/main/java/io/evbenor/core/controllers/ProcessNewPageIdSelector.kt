/*
 * Returns a participant's id as the key for distinctBy, so entries sharing an id collapse to one.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal object ProcessNewPageIdSelector : (DyteJoinedMeetingParticipant) -> String {
    override fun invoke(participant: DyteJoinedMeetingParticipant): String {
        return participant.id
    }
}
