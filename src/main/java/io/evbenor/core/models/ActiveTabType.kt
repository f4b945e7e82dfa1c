/*
 * Marks which kind of content the active tab holds: screenshare or plugin.
 */
package io.evbenor.core.models

internal enum class ActiveTabType {
    SCREENSHARE,
    PLUGIN,
}
