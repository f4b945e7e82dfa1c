/*
 * Whether a media kind may be used; NOT_ALLOWED is the default.
 */
package io.evbenor.core.models

enum class DyteMediaPermission {
    ALLOWED,
    NOT_ALLOWED,
}
