/*
 * Loads a content or file URI fully into memory as a PlatformFile with its name, size and MIME
 * type, and formats epoch milliseconds as a time of day using the device's 12/24-hour setting. The
 * class is also its own provider.
 */
package io.evbenor.core.platform

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.DateFormat
import io.evbenor.core.observability.DyteLogger
import java.io.File
import java.net.URLConnection
import java.util.Date

/**
 * Reads files through the app's ContentResolver and formats times with the user's settings.
 */
internal class AndroidPlatformUtils(private val context: Context) : IDytePlatformUtils, IDytePlatformUtilsProvider {
    override fun getPlatformUtils(): IDytePlatformUtils = this

    override fun getPlatformFile(uri: Uri): PlatformFile? {
        val resolver = context.contentResolver
        return try {
            // The whole stream is read into memory, so size is the exact byte count. A null stream
            // returns null rather than throwing.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            // Falls back from the display-name column to the URI's last path segment, then to
            // "file". A failing query falls through rather than failing the read.
            val name = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            }.getOrNull() ?: uri.lastPathSegment ?: "file"
            // Uses the resolver's type first, then a guess from the name's extension, then the
            // generic binary type.
            val mimeType = resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
            PlatformFile(name, bytes.size.toLong(), mimeType, bytes)
        } catch (e: Exception) {
            DyteLogger.error("AndroidPlatformUtils::getPlatformFile::$uri", e)
            null
        }
    }

    /**
     * Wrapping the path as a file URI lets both overloads share one reading, naming and error
     * path.
     */
    override fun getPlatformFile(path: String): PlatformFile? = getPlatformFile(Uri.fromFile(File(path)))

    override fun getUserDisplayableTime(time: Long): String = DateFormat.getTimeFormat(context).format(Date(time))
}
