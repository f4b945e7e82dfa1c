/*
 * Separates platform work from its users: a provider hands out an IDytePlatformUtils, which loads
 * files by URI or path and formats times. PlatformFile holds a loaded file's name, size, MIME type
 * and full contents.
 */
package io.evbenor.core.platform

import android.net.Uri

interface IDytePlatformUtilsProvider {
    fun getPlatformUtils(): IDytePlatformUtils
}

interface IDytePlatformUtils {
    /** The file behind [uri], or null when it is missing or can't be read. */
    fun getPlatformFile(uri: Uri): PlatformFile?

    /** The file at [path], or null when it is missing or can't be read. */
    fun getPlatformFile(path: String): PlatformFile?

    /** [time] in milliseconds since the epoch, as the user reads the time of day. */
    fun getUserDisplayableTime(time: Long): String
}

class PlatformFile(
    val name: String,
    val size: Long,
    val mimeType: String,
    val bytes: ByteArray,
)
