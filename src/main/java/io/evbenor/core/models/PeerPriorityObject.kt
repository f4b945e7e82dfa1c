package io.evbenor.core.models

/** A peer and the priority it was added to a [PrioritySet] with. */
internal data class PeerPriorityObject(val peerId: String, val priority: Int)
