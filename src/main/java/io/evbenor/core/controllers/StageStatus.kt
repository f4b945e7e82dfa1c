/*
 * A participant's stage state, decoded by its exact name from peer JSON.
 */
package io.evbenor.core.controllers

enum class StageStatus {
    ON_STAGE,
    OFF_STAGE,
    ACCEPTED_TO_JOIN_STAGE,
}
