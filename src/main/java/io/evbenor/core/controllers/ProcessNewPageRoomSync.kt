package io.evbenor.core.controllers

import io.evbenor.core.models.DyteJoinedMeetingParticipant

// Activates the peers of the new page on the room node, then deactivates the ones that left it.
internal suspend fun ParticipantController.syncNewPage(
    participantsToAdd: List<DyteJoinedMeetingParticipant>,
    participantsToRemove: List<DyteJoinedMeetingParticipant>,
) {
    // Each cast throws ClassCastException unless roomNodeController is a HiveController; an empty
    // list never reaches it.
    participantsToAdd.forEach {
        (roomNodeController as HiveController).activatePeer(it.id)
    }

    participantsToRemove.forEach {
        (roomNodeController as HiveController).deactivatePeer(it.id)
    }
}
