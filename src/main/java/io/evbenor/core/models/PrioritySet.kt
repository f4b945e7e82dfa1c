/*
 * Ordered list of peer ids in which a priority picks the insertion slot, backed by a map for
 * membership checks.
 */
package io.evbenor.core.models

import kotlin.math.max

internal class PrioritySet {
    private val _map: MutableMap<String, PeerPriorityObject> = mutableMapOf()
    val _orderedArray: MutableList<String> = mutableListOf()

    fun add(peerId: String, priority: Int): Int {
        return if (!_map.containsKey(peerId)) {
            _map[peerId] = PeerPriorityObject(peerId, priority)

            // Priority 1 or less goes to the front. For example, priority 5 on a two-item list
            // gives slot 4, which is clamped to 2, the end.
            var position = max(priority - 1, 0)
            if (position > _orderedArray.size) {
                position = _orderedArray.size
            }
            _orderedArray.add(position, peerId)

            // Haven't found a way to skip the lookup in this case.
            index(peerId)
        } else {
            // An existing peer is removed and re-added, and the result is its new index if it
            // moved, otherwise -1.
            val currentIdx = index(peerId)
            delete(peerId)

            val newIdx = add(peerId, priority)

            if (currentIdx != newIdx) {
                return newIdx
            }

            -1
        }
    }

    fun delete(peerId: String) {
        if (_map.contains(peerId)) {
            val idx = index(peerId)
            _map.remove(peerId)
            _orderedArray.removeAt(idx)
        }
    }

    fun index(peerId: String): Int {
        if (_map.contains(peerId)) {
            return _orderedArray.indexOf(peerId)
        }
        return -1
    }
}
