/*
 * Exercises PrioritySet through one fixture of peers added with priorities 5, 1 and 3, reading the
 * order from _orderedArray.
 */
package io.evbenor.core.models

import org.junit.Assert.assertEquals
import org.junit.Test

class PrioritySetTest {
    private val set = PrioritySet().apply {
        add("a", 5)
        add("b", 1)
        add("c", 3)
    }

    @Test
    fun addPlacesByPriorityClampedToTheEnd() {
        assertEquals(listOf("b", "a", "c"), set._orderedArray)
        assertEquals(3, set.add("d", 9))
    }

    @Test
    fun addingAgainMovesThePeerOrGivesMinusOne() {
        // Re-adding c moves it to index 0, and an identical repeat gives -1.
        assertEquals(0, set.add("c", 1))
        assertEquals(listOf("c", "b", "a"), set._orderedArray)
        assertEquals(-1, set.add("c", 1))
    }

    @Test
    fun deleteRemovesThePeer() {
        set.delete("a")
        set.delete("unknown")
        assertEquals(listOf("b", "c"), set._orderedArray)
        assertEquals(-1, set.index("a"))
        assertEquals(1, set.index("c"))
    }
}
