/*
 * Accepts a peer id only when it is not a key of the map, whatever its value, and differs from the
 * self participant's id.
 */
package io.evbenor.core.controllers

internal class HiveNodeNewPeerFilter(
    private val peerIdMap: Map<String, Boolean>,
    private val controller: ParticipantController,
) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return !peerIdMap.containsKey(it) && it != controller.selfParticipant.id
    }
}
