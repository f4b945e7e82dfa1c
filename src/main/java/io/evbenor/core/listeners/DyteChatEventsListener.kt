/*
 * Chat update callbacks; each does nothing unless a listener overrides it.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DyteChatMessage

interface DyteChatEventsListener {
    fun onChatUpdates(messages: List<DyteChatMessage>) {}

    fun onNewChatMessage(message: DyteChatMessage) {}
}
