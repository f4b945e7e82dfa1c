/*
 * Predicate that is true only for a participant whose id exactly equals the id given at
 * construction.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

private class ActiveSpeakerIdMatcher(
    private val id: String,
) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == id
    }
}
