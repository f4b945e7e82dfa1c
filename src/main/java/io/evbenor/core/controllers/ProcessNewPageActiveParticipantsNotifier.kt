/*
 * Reports the controller's current active participants to a listener with duplicate ids removed,
 * keeping each id's first occurrence in list order.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantEventsListener

internal class ProcessNewPageActiveParticipantsNotifier(
    private val controller: ParticipantController,
) : (DyteParticipantEventsListener) -> Unit {
    override fun invoke(it: DyteParticipantEventsListener) {
        it.onActiveParticipantsChanged(
            controller.activeParticipants.distinctBy(ProcessNewPageIdSelector),
        )
    }
}
