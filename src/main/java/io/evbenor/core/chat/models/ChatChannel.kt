/*
 * A chat channel, identified by id and shown by displayName.
 */
package io.evbenor.core.chat.models

data class ChatChannel(
    val id: String,
    val displayName: String,
)
