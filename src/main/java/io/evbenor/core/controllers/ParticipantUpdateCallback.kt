/*
 * Suspending wrapper that runs an update-listener callback on the given listener by calling it
 * directly.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteParticipantUpdateListener

private suspend fun ((DyteParticipantUpdateListener) -> Unit).dispatchToListener(
    listener: DyteParticipantUpdateListener,
) {
    invoke(listener)
}
