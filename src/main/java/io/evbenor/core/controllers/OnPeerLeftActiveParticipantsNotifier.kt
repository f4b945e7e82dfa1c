/*
 * Sends a listener the controller's active participants with duplicate ids removed; the list is
 * read at each invocation, and distinctBy keeps each id's first entry.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener

internal class OnPeerLeftActiveParticipantsNotifier(
    private val controller: ParticipantController,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onActiveParticipantsChanged(
            controller.activeParticipants.distinctBy(OnPeerLeftIdSelector),
        )
    }
}
