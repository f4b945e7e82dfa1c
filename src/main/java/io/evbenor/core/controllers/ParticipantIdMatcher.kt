/*
 * Predicate matching a participant whose id equals the peer id given at construction, using exact,
 * case-sensitive string equality.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class ParticipantIdMatcher(
    private val peerId: String,
) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == peerId
    }
}
