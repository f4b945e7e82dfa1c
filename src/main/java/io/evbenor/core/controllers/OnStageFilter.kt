/*
 * Stateless predicate that is true only for participants whose stage status is ON_STAGE and false
 * for every other status.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal object OnStageFilter : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.stageStatus == StageStatus.ON_STAGE
    }
}
