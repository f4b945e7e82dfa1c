/*
 * Stages of meeting initialisation, ending in either InitCompleted or InitFailed.
 */
package io.evbenor.core.models

internal enum class DyteMeetingState {
    NotInitialised,
    InitStarted,
    InitCompleted,
    InitFailed,
}
