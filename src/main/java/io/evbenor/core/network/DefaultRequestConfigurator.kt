package io.evbenor.core.network

import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Acts as a function value that fills Ktor's default request settings from apiClient.
 */
internal class DefaultRequestConfigurator(private val apiClient: ApiClient) :
    (DefaultRequest.DefaultRequestBuilder) -> Unit {
    override fun invoke(defaultRequest: DefaultRequest.DefaultRequestBuilder) {
        // The token is read from apiClient each time invoke runs, so its current value is sent.
        defaultRequest.header(HttpHeaders.Authorization, "Bearer ${apiClient.authToken}")
        // The peer id is sent as a tracing header.
        defaultRequest.header("dyte-tracing-id", apiClient.peerId)
        defaultRequest.contentType(ContentType.Application.Json)
    }
}
