package io.evbenor.core

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParticipantEventsTest {
    private val room = TestRoom()
    private val events = Recorder()

    @After
    fun close() = room.close()

    @Test
    fun pinsReachTheOtherClientAndAJoiningOne() = runBlocking {
        val host = room.join("host-token")
        host.host.pinPeer(host.id)
        room.join("guest-token", events)
        // A client that joins after the pin learns of it at once: pinned first, then an active
        // list holding only the host.
        assertEquals(listOf("pinned ${host.id}", "active ${host.id}"), List(2) { events.next() })
        host.host.unpinPeer()
        assertEquals("unpinned ${host.id}", events.next())
        host.host.pinPeer(host.id)
        assertEquals("pinned ${host.id}", events.next())
    }

    @Test
    fun aPinnedPeerThatLeavesIsUnpinnedAndNoLongerActive() = runBlocking {
        val host = room.join("host-token", events)
        val guest = room.join("guest-token").id
        // The host first sees an empty active list ("active " with nothing after it), then one
        // holding the guest.
        assertEquals(listOf("active ", "active $guest"), List(2) { events.next() })
        host.host.pinPeer(guest)
        assertEquals("pinned $guest", events.next())
        host.host.kickPeer(guest)
        // Kicking a pinned peer fires these three callbacks in order, and the active list is empty
        // again.
        assertEquals(listOf("unpinned $guest", "left $guest", "active "), List(3) { events.next() })
        assertNull(host.participants.pinnedParticipant)
    }

    @Test
    fun aPageChangeActivatesTheNewPageAndDeactivatesTheOldOne() = runBlocking {
        val host = room.join("host-token")
        val guests = List(6) { room.join("guest-token").id }
        // endsWith matches both ACTIVATE_PEER and DEACTIVATE_PEER sent by the host. Each entry is
        // the event plus its target id.
        fun synced() = room.standIn.received.filter { it.peerId == host.id && it.event.endsWith("ACTIVATE_PEER") }
            .map { "${it.event} ${it.payload.jsonObject["id"]!!.jsonPrimitive.content}" }
        // Seven participants are joined, counting the host, but only five are activated, so a page
        // holds five peers.
        waitFor { host.participants.joinedParticipants.size == 7 && synced().size == 5 }
        assertEquals(guests.take(5).map { "ACTIVATE_PEER $it" }, synced())
        host.setPage(1)
        assertEquals(listOf(guests[5]), host.participants.activeParticipants.map { it.id })
        // Page 1 holds only the sixth guest. Its activation is sent first, then each of the first
        // five is deactivated.
        assertEquals(listOf("ACTIVATE_PEER ${guests[5]}") + guests.take(5).map { "DEACTIVATE_PEER $it" }, synced().drop(5))
    }
}
