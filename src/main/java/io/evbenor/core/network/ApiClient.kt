/*
 * Builds the REST and socket URLs from one base address. Its HTTP client decodes responses with
 * the shared json settings. The two preset calls are the v1 and v2 sources of this participant's
 * permissions.
 */
package io.evbenor.core.network

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * The meeting API and room-node client of one participant. A bare [baseUrl] host is reached over
 * https (socket wss); one that starts with "http://" is used as it is (socket ws).
 */
internal class ApiClient(baseUrl: String, val authToken: String) {
    /**
     * New for every ApiClient. init finds its own peer in the join reply by this id.
     */
    val peerId: String = UUID.randomUUID().toString()

    val apiUrl: String = if (baseUrl.startsWith("http://")) baseUrl.trimEnd('/') else "https://$baseUrl"

    val socketUrl: String = "ws" + apiUrl.removePrefix("http") + "/socket"

    val httpClient = HttpClient(CIO) {
        // Non-2xx responses throw instead of returning.
        expectSuccess = true
        defaultRequest(DefaultRequestConfigurator(this@ApiClient))
        install(ContentNegotiation) { json(json) }
        install(WebSockets)
    }

    suspend fun getUserPresetData(): UserPresetDataWrapper = httpClient.get("$apiUrl/v1/userpreset").body()

    suspend fun getParticipantPreset(): ParticipantPreset = httpClient.get("$apiUrl/v2/participant/preset").body()

    companion object {
        // Skips unknown keys. Also used for the join reply and chat history.
        val json = Json { ignoreUnknownKeys = true }
    }
}
