/*
 * Meeting connection settings without a room name, built either directly or from an untyped map.
 */
package io.evbenor.core.models

data class DyteMeetingInfoV2(
    val authToken: String,
    val enableAudio: Boolean = true,
    val enableVideo: Boolean = true,
    val baseUrl: String = "evbenor.io"
) {
    companion object {
        /**
         * authToken, enableAudio, enableVideo and baseUrl must all be present and correctly typed;
         * otherwise a cast throws.
         */
        fun fromMap(map: Map<String, Any>): DyteMeetingInfoV2 {
            val authToken = map["authToken"] as String
            val enableAudio = map["enableAudio"] as Boolean
            val enableVideo = map["enableVideo"] as Boolean
            val baseUrl = map["baseUrl"] as String

            return DyteMeetingInfoV2(
                authToken,
                enableAudio,
                enableVideo,
                baseUrl,
            )
        }

    }
}
