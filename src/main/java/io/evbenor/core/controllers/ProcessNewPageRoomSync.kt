package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

// Activates the peers of the new page on the room node, then deactivates the ones that left it.
internal suspend fun ParticipantController.syncNewPage(
    participantsToAdd: List<DyteJoinedMeetingParticipant>,
    participantsToRemove: List<DyteJoinedMeetingParticipant>,
) {
    participantsToAdd.forEach {
        roomNodeController.activatePeer(it.id)
    }

    participantsToRemove.forEach {
        roomNodeController.deactivatePeer(it.id)
    }
}
