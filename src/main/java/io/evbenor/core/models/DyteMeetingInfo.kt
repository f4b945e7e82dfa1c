/*
 * Meeting connection settings, built either directly with defaults or from an untyped map.
 */
package io.evbenor.core.models

data class DyteMeetingInfo(
    val authToken: String,
    val roomName: String? = null,
    val enableAudio: Boolean = true,
    val enableVideo: Boolean = true,
    val baseUrl: String = "evbenor.io"
) {
    companion object {
        /**
         * Every key, roomName included, must be present with the exact type, or its cast throws.
         * The constructor defaults are never used on this path.
         */
        fun fromMap(map: Map<String, Any>): DyteMeetingInfo {
            val roomName = map["roomName"] as String
            val authToken = map["authToken"] as String
            val enableAudio = map["enableAudio"] as Boolean
            val enableVideo = map["enableVideo"] as Boolean
            val baseUrl = map["baseUrl"] as String

            return DyteMeetingInfo(
                authToken,
                roomName,
                enableAudio,
                enableVideo,
                baseUrl,
            )
        }

    }
}
