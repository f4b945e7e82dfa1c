/*
 * Keeps the participant lists and drives paging. Every joined peer goes into joinedParticipants,
 * and peers passing OnStageFilter are also added to a PrioritySet whose ordered ids are cut into
 * pages of PAGE_SIZE. processNewPage turns one page into activeParticipants and passes the added
 * and dropped peers to syncNewPage. handleRoomJoined runs first with the join reply; the socket's
 * join, leave and pin events then update the lists and notify listeners.
 */
package io.evbenor.core.controllers

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.PrioritySet

/**
 * The room's participants: every joined one, the pinned one, and the active ones, the current
 * page of the on-stage peers in join order.
 */
class ParticipantController internal constructor(
    val selfParticipant: DyteJoinedMeetingParticipant,
    internal val roomNodeController: HiveController,
) : EventEmitter<DyteParticipantEventsListener>() {
    val joinedParticipants = arrayListOf<DyteJoinedMeetingParticipant>()

    /**
     * Holds the peers of currentPage. processNewPage rebuilds it, and onPeerLeft trims it.
     */
    val activeParticipants = arrayListOf<DyteJoinedMeetingParticipant>()

    var pinnedParticipant: DyteJoinedMeetingParticipant? = null
        private set

    /**
     * Zero-based, and set even when the page turns out empty.
     */
    var currentPage = 0
        private set

    private val pages = PrioritySet()

    /**
     * Peers are joined in reply order, which sets the page order. The pin applies only if its id
     * matches a peer in the reply.
     */
    internal suspend fun handleRoomJoined(peers: List<DyteJoinedMeetingParticipant>, pinnedPeerId: String?) {
        peers.forEach { join(it) }
        pinnedPeerId?.let { joinedParticipants.find(PeerIdMatcher(it)) }?.let {
            pinnedParticipant = it
            emitEvent(HandleRoomJoinedPinnedNotifier(it))
        }
        processNewPage(0)
    }

    internal suspend fun onPeerJoined(peer: DyteJoinedMeetingParticipant) {
        val index = join(peer)
        // The value from join is divided by PAGE_SIZE to find its page. A value of 8 gives page 1
        // (8 / 6), so the view refreshes only if currentPage is 1. An off-stage -1 never
        // refreshes.
        if (index >= 0 && index / PAGE_SIZE == currentPage) processNewPage(currentPage)
    }

    /** Adds the peer, and an on-stage one to the pages; returns its page index, or -1. */
    private fun join(peer: DyteJoinedMeetingParticipant): Int {
        joinedParticipants.add(peer)
        // Priority is the ordered size plus one, so with 3 ids ordered, the next peer gets 4.
        return if (OnStageFilter(peer)) pages.add(peer.id, pages._orderedArray.size + 1) else -1
    }

    internal fun onPeerLeft(peerId: String) {
        // An unknown id does nothing and emits nothing.
        val peer = joinedParticipants.find(ParticipantIdMatcher(peerId)) ?: return
        joinedParticipants.removeAll(ParticipantIdMatcher(peerId))
        pages.delete(peerId)
        // The unpin event goes out first, then the leave event. The active-list event comes last,
        // and only if the peer was active.
        if (pinnedParticipant?.id == peerId) {
            pinnedParticipant = null
            emitEvent(OnPeerLeftUnpinnedNotifier(peer))
        }
        emitEvent(ParticipantLeaveNotifier { peer })
        // The page is not refilled here; it stays one short until processNewPage runs again.
        if (activeParticipants.removeAll(ParticipantIdMatcher(peerId))) {
            emitEvent(OnPeerLeftActiveParticipantsNotifier(this))
        }
    }

    /** Pins the peer with this id; a null id unpins the pinned one. */
    internal fun onPinPeer(peerId: String?) {
        // A null id with nothing pinned does nothing.
        if (peerId == null) {
            val unpinned = pinnedParticipant ?: return
            pinnedParticipant = null
            emitEvent(OnPinPeerUnpinnedNotifier(unpinned))
            return
        }
        // An unknown id keeps the current pin. Pinning the already pinned peer emits the pinned
        // event again.
        val peer = joinedParticipants.find(PeerIdMatcher(peerId)) ?: return
        pinnedParticipant = peer
        emitEvent(OnPinPeerPinnedNotifier(peer))
    }

    /** Makes page [page] the active one and activates its peers on the HIVE node. */
    internal suspend fun processNewPage(page: Int) {
        currentPage = page
        // With 8 ordered ids, page 0 holds ids 0 to 5, page 1 holds ids 6 and 7, and page 2 is
        // empty.
        val pageIds = pages._orderedArray.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        val activeIds = activeParticipants.associate { it.id to true }
        val participantsToAdd = pageIds.filter(HiveNodeNewPeerFilter(activeIds, this))
            .mapNotNull { id -> joinedParticipants.find(PeerIdMatcher(id)) }
            .distinctBy(UpdateHiveNodeIdSelector)
        // Computed before activeParticipants changes: active peers whose id is not on the new
        // page.
        val participantsToRemove = activeParticipants.filter { it.id !in pageIds }
        activeParticipants.removeAll(participantsToRemove)
        activeParticipants.addAll(participantsToAdd)
        syncNewPage(participantsToAdd, participantsToRemove)
        // Listeners hear once, after the list and the node sync are done.
        emitEvent(ProcessNewPageActiveParticipantsNotifier(this))
    }

    companion object {
        const val PAGE_SIZE = 6
    }
}
