/*
 * One chat message as built from room-node packets, with the unused fields null, plus the three
 * message kinds.
 */
package io.evbenor.core.feat

/**
 * A chat message: text carries [message]; image and file carry the uploaded [link], and a file
 * also its name and size. [time] is ready for display.
 */
data class DyteChatMessage(
    val userId: String,
    val displayName: String,
    val type: DyteMessageType,
    val message: String?,
    val link: String?,
    val fileName: String?,
    val fileSize: Long?,
    val time: String,
)

enum class DyteMessageType {
    TEXT,
    IMAGE,
    FILE,
}
