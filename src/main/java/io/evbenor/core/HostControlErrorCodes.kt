/*
 * Names each host action, for use as the code of a DyteError.
 */
package io.evbenor.core

/**
 * One code per host action; a failed action reports its own code.
 */
enum class HostControlErrorCodes {
    Kick_Peer,
    Kick_All,
    Mute_All_Audio,
    Mute_All_Video,
    Mute_Audio,
    Mute_Video,
    Pin_Peer,
    Unpin_Peer,
}
