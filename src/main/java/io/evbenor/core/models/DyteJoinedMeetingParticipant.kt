package io.evbenor.core.models

import io.evbenor.core.controllers.StageStatus
import kotlinx.serialization.Serializable

/**
 * A participant in the room, as the room node reports it.
 */
@Serializable
data class DyteJoinedMeetingParticipant(
    val id: String,
    val name: String,
    val stageStatus: StageStatus,
)
