/*
 * Keeps participant identity private; it is exposed only through toString, which prints all four
 * fields.
 */
package io.evbenor.core.models

class DyteParticipant(
    private val userId: String,
    private val name: String?,
    private val picture: String?,
    private val customParticipantId: String
) {
    override fun toString(): String {
        return "DyteParticipant(userId=$userId, name=$name, picture=$picture, customParticipantId=$customParticipantId)"
    }

}
