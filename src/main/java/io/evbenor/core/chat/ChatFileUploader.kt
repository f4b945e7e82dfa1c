/*
 * Sends one file per call as the raw request body, with its name as a query parameter, and takes
 * the response text as its location. setRoomUUID must come first. Every failure returns
 * UploadFailed instead of throwing.
 */
package io.evbenor.core.chat

import io.evbenor.core.network.ApiClient
import io.evbenor.core.platform.PlatformFile
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

/**
 * Uploads chat files to the room's file store; the answer is the uploaded file's location.
 */
class ChatFileUploader internal constructor(private val apiClient: ApiClient) {
    private var roomUUID: String? = null

    fun setRoomUUID(uuid: String) {
        roomUUID = uuid
    }

    suspend fun uploadFile(file: PlatformFile): UploadFileResult {
        // Without a room id, the call fails before any request is made.
        val room = roomUUID ?: return UploadFileResult.UploadFailed("room not joined")
        return try {
            val location = apiClient.httpClient.post("${apiClient.apiUrl}/v2/rooms/$room/files") {
                parameter("name", file.name)
                // A malformed mimeType makes ContentType.parse throw, and the catch below handles
                // it.
                setBody(ByteArrayContent(file.bytes, ContentType.parse(file.mimeType)))
            }.bodyAsText()
            UploadFileResult.Uploaded(location)
        } catch (e: Exception) {
            UploadFileResult.UploadFailed(e.message ?: e.toString())
        }
    }

    sealed class UploadFileResult {
        class Uploaded(val location: String) : UploadFileResult()

        class UploadFailed(val reason: String) : UploadFileResult()
    }
}
