/*
 * Limits a plugin's chat access to one suspending text send.
 */
package io.evbenor.core.plugins

/** What a plugin may do with the chat: post text to everyone. */
interface PluginChatSender {
    suspend fun sendTextMessageFromPlugin(message: String)
}
