/*
 * Keeps the in-memory chat history, tells listeners when it changes, and checks permissions before
 * every outgoing text, file or image send. An empty peerIds list means a public send and is
 * checked against the public flags; a non-empty list is checked against the private flags. Files
 * and images are first resolved to a PlatformFile through the platform utils, then uploaded
 * through chatFileUploader, and the returned location is passed to an abstract socket method.
 * Subclasses supply fetching and transport, while this class keeps validation, upload and listener
 * notification. setRoomUUID stores the room id and also hands it to the uploader.
 */
package io.evbenor.core.chat

import android.net.Uri
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.platform.PlatformFile
import io.evbenor.core.plugins.PluginChatSender
import kotlinx.coroutines.CoroutineScope

/**
 * Subclasses must implement getChatMessages, sendTextMessageSocket, sendImageMessageSocket and
 * both sendFileMessageSocket overloads; listeners registered through EventEmitter receive the chat
 * events.
 */
abstract class BaseChatController(
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    private val canSendChatText: Boolean,
    private val canSendChatFile: Boolean,
    private val canSendPrivateChatText: Boolean,
    private val canSendPrivateChatFile: Boolean,
    private val chatFileUploader: ChatFileUploader,
    protected val scope: CoroutineScope,
) : EventEmitter<DyteChatEventsListener>(), IChatController, PluginChatSender {

    /**
     * Null until setRoomUUID is called.
     */
    private var roomUUID: String? = null

    /**
     * Shared by reference through getMessages, so every caller and listener sees later changes to
     * this same list.
     */
    private val messages = arrayListOf<DyteChatMessage>()

    private val channels: List<ChatChannel> = arrayListOf()

    /**
     * Forwards the id so the uploader uses the same room as this controller.
     */
    override fun setRoomUUID(uuid: String) {
        roomUUID = uuid
        chatFileUploader.setRoomUUID(uuid)
    }

    /**
     * Returns the live list, not a copy, so external changes alter this controller's history.
     */
    override fun getMessages(): ArrayList<DyteChatMessage> {
        return messages
    }

    override fun getChannels(): List<ChatChannel> {
        return channels
    }

    /**
     * Fetch errors are logged and swallowed; because handleMultipleMessages runs only after
     * getChatMessages returns, a failed fetch leaves the current history untouched.
     */
    override suspend fun loadChatMessages() {
        try {
            handleMultipleMessages(newMessages = getChatMessages())
        } catch (e: Exception) {
            DyteLogger.error("DyteChat::loadChatMessages::error", e)
        }
    }

    /**
     * Replaces the whole history. An empty input still clears it but emits nothing, so with 3
     * stored messages and an empty fetch, the list becomes empty and listeners get no
     * onChatUpdates.
     */
    protected fun handleMultipleMessages(newMessages: List<DyteChatMessage>) {
        getMessages().clear()
        getMessages().addAll(newMessages)
        if (newMessages.isNotEmpty()) {
            emitEvent {
                it.onChatUpdates(getMessages())
            }
        }
    }

    /**
     * Appends to the history, then notifies each listener with the single new message first and
     * the full updated list second.
     */
    protected fun handleMessage(newMessage: DyteChatMessage) {
        getMessages().add(newMessage)
        emitEvent {
            it.onNewChatMessage(newMessage)
            it.onChatUpdates(getMessages())
        }
    }

    protected abstract suspend fun getChatMessages(): List<DyteChatMessage>

    /**
     * Permission checks run before the empty-message check, so a caller without permission gets
     * UnsupportedOperationException even for an empty message.
     */
    override suspend fun sendMessageToPeers(message: String, peerIds: List<String>) {
        DyteLogger.info("DyteChat::sendTextMessage")

        if (peerIds.isEmpty() && !canSendChatText) {
            DyteLogger.error("DyteChat::sendMessageToPeers::public_chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send text message")
        }
        if (peerIds.isNotEmpty() && !canSendPrivateChatText) {
            DyteLogger.error("DyteChat::sendMessageToPeers::private_chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send text message to selected peers")
        }

        // Only a zero-length string is rejected; a message of spaces passes.
        if (message.isEmpty()) {
            DyteLogger.error("DyteChat::sendTextMessage::message_can_not_be_empty")
            throw IllegalArgumentException("message can not be empty")
        }

        sendTextMessageSocket(message = message, peerIds = peerIds)
    }

    protected abstract suspend fun sendTextMessageSocket(message: String, peerIds: List<String>)

    /**
     * Uri variant: same public and private rules as text, but using the file flags; a null result
     * from getPlatformFile becomes a plain Exception.
     */
    override suspend fun sendFileMessageToPeers(fileUri: Uri, peerIds: List<String>) {
        DyteLogger.info("DyteChat::sendFileMessage")

        if (peerIds.isEmpty() && !canSendChatFile) {
            DyteLogger.info("DyteChat::sendFileMessageToPeers::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }
        if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
            DyteLogger.info(
                "DyteChat::sendFileMessageToPeers::private_chat_permission_denied",
            )
            throw UnsupportedOperationException("not allowed to send file message to selected peers")
        }

        val file =
            platformUtilsProvider.getPlatformUtils().getPlatformFile(uri = fileUri)
                ?: run {
                    DyteLogger.info("DyteChat::sendFileMessageToPeers::chat_read_file_failed")
                    throw Exception("Requested file doesn't exist or is missing read permission")
                }
        sendFileMessageInternal(file = file, peerIds = peerIds)
    }

    /**
     * Path variant of the Uri overload above, with the same checks in the same order.
     */
    override suspend fun sendFileMessageToPeers(filePath: String, peerIds: List<String>) {
        DyteLogger.info("DyteChat::sendFileMessage")

        if (peerIds.isEmpty() && !canSendChatFile) {
            DyteLogger.info("DyteChat::sendFileMessageToPeers::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }
        if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
            DyteLogger.info(
                "DyteChat::sendFileMessageToPeers::private_chat_permission_denied",
            )
            throw UnsupportedOperationException("not allowed to send file message to selected peers")
        }

        val file =
            platformUtilsProvider.getPlatformUtils().getPlatformFile(path = filePath)
                ?: run {
                    DyteLogger.info("DyteChat::sendFileMessage::chat_read_file_failed")
                    throw Exception("Requested file doesn't exist or is missing read permission")
                }
        sendFileMessageInternal(file = file, peerIds = peerIds)
    }

    /**
     * Images use the same canSendChatFile and canSendPrivateChatFile flags as files; there is no
     * separate image permission.
     */
    override suspend fun sendImageMessageToPeers(imageUri: Uri, peerIds: List<String>) {
        DyteLogger.info("DyteChat::sendImageMessage")

        if (peerIds.isEmpty() && !canSendChatFile) {
            DyteLogger.error("DyteChat::sendImageMessageToPeers::permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }
        if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
            DyteLogger.error("DyteChat::sendImageMessageToPeers::permission_denied")
            throw UnsupportedOperationException("not allowed to send file message to selected peers")
        }

        val file =
            platformUtilsProvider.getPlatformUtils().getPlatformFile(uri = imageUri)
                ?: run {
                    DyteLogger.error("DyteChat::sendImageMessage::required_argument_image_can_not_be_empty")
                    throw Exception("Requested image doesn't exist or is missing read permission")
                }
        sendImageMessageInternal(file = file, peerIds = peerIds)
    }

    /**
     * Path variant of the image send, with the same permission order.
     */
    override suspend fun sendImageMessageToPeers(imagePath: String, peerIds: List<String>) {
        DyteLogger.info("DyteChat::sendImageMessage")

        if (peerIds.isEmpty() && !canSendChatFile) {
            DyteLogger.error("DyteChat::sendImageMessageToPeers::permission_denied")
            throw UnsupportedOperationException("not allowed to send image message")
        }
        if (peerIds.isNotEmpty() && !canSendPrivateChatFile) {
            DyteLogger.error("DyteChat::sendImageMessageToPeers::permission_denied")
            throw UnsupportedOperationException("not allowed to send image message to selected peers")
        }

        val file =
            platformUtilsProvider.getPlatformUtils().getPlatformFile(path = imagePath)
                ?: run {
                    throw Exception("Requested image doesn't exist or is missing read permission")
                }
        sendImageMessageInternal(file = file, peerIds = peerIds)
    }

    /**
     * The type check runs before the upload, so an unsupported image is never uploaded; for
     * example "image/gif" fails here with no upload attempted.
     */
    private suspend fun sendImageMessageInternal(file: PlatformFile, peerIds: List<String>) {
        if (!ACCEPTED_IMAGE_TYPES.contains(file.mimeType)) {
            DyteLogger.error("sendImageMessage::image_type_not_supported")
            throw UnsupportedOperationException("Unsupported image file found -> ${file.mimeType}")
        }

        // The upload result is either Uploaded with a location or UploadFailed with a reason; the
        // when below handles both cases.
        val uploadImageResult = chatFileUploader.uploadFile(file)

        when (uploadImageResult) {
            is ChatFileUploader.UploadFileResult.Uploaded -> {
                // Only the uploaded location goes to the subclass; the image's name and size are
                // not passed on.
                sendImageMessageSocket(
                    path = uploadImageResult.location,
                    peerIds = peerIds,
                )
            }

            is ChatFileUploader.UploadFileResult.UploadFailed -> {
                // The failure reason is logged but not put into the thrown exception.
                DyteLogger.error("DyteChat::sendImageMessage::${uploadImageResult.reason}")
                throw Exception("Failed to upload image")
            }
        }
    }

    protected abstract suspend fun sendImageMessageSocket(path: String, peerIds: List<String>)

    /**
     * Unlike images, files get no MIME filter, so any readable file is uploaded.
     */
    private suspend fun sendFileMessageInternal(file: PlatformFile, peerIds: List<String>) {
        val uploadFileResult = chatFileUploader.uploadFile(file)
        when (uploadFileResult) {
            is ChatFileUploader.UploadFileResult.Uploaded -> {
                // Sends the uploaded location together with the local file's name and size so
                // recipients can show them.
                sendFileMessageSocket(
                    fileUrl = uploadFileResult.location,
                    fileName = file.name,
                    fileSize = file.size,
                    peerIds = peerIds,
                )
            }

            is ChatFileUploader.UploadFileResult.UploadFailed -> {
                DyteLogger.error("DyteChat::sendFileMessage::failure_upload_file")
                throw Exception("Failed to upload file")
            }
        }
    }

    protected abstract suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
    )

    /**
     * Overload called by sendFileMessageInternal; peerIds is empty for a public send.
     */
    protected abstract suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
        peerIds: List<String>,
    )

    /**
     * Plugin messages are always public, so they need canSendChatText and can raise the same
     * exceptions as sendMessageToPeers.
     */
    override suspend fun sendTextMessageFromPlugin(message: String) {
        sendMessageToPeers(message, emptyList())
    }

    /** Formats a timestamp given in seconds for display. */
    protected fun parseTime(t: Long?): String {
        val platformUtils = platformUtilsProvider.getPlatformUtils()
        return if (t != null) {
            // Converts seconds to milliseconds before formatting; for example, 90 becomes 90000.
            platformUtils.getUserDisplayableTime(time = t * 1000)
        } else {
            // A null time throws IllegalStateException instead of returning a placeholder.
            error("Message time is null")
        }
    }

    companion object {
        /**
         * Matched with exact string equality, so "image/JPEG" or "image/jpg" is rejected.
         */
        private val ACCEPTED_IMAGE_TYPES: List<String> = listOf("image/jpeg", "image/png")
    }
}
