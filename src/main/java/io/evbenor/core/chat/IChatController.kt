/*
 * Declares the chat operations: loading history, reading the held messages and channels, and
 * sending text, files and images. Each file and image send comes in a Uri form and a path form
 * with the same peerIds default.
 */
package io.evbenor.core.chat

import android.net.Uri
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.feat.DyteChatMessage

/**
 * The meeting chat. An empty peerIds sends to everyone; peer ids send privately to those peers.
 */
interface IChatController {
    fun setRoomUUID(uuid: String)

    fun getMessages(): List<DyteChatMessage>

    fun getChannels(): List<ChatChannel>

    suspend fun loadChatMessages()

    suspend fun sendMessageToPeers(message: String, peerIds: List<String> = emptyList())

    suspend fun sendFileMessageToPeers(fileUri: Uri, peerIds: List<String> = emptyList())

    suspend fun sendFileMessageToPeers(filePath: String, peerIds: List<String> = emptyList())

    suspend fun sendImageMessageToPeers(imageUri: Uri, peerIds: List<String> = emptyList())

    suspend fun sendImageMessageToPeers(imagePath: String, peerIds: List<String> = emptyList())
}
