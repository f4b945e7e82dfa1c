package io.evbenor.core.host

import io.evbenor.core.DyteError
import io.evbenor.core.Result

/**
 * The IHostController interface provides host controls over the participants of a meeting room.
 * @category Interfaces
 */
interface IHostController {
    /**
     * Kick a peer from the meeting.
     * @param peerId The ID of the peer to kick.
     */
    suspend fun kickPeer(peerId: String): Result<Unit, DyteError>

    /**
     * Kick all peers from the meeting.
     */
    suspend fun kickAll(): Result<Unit, DyteError>

    /**
     * Mute the audio of all participants in the meeting.
     */
    suspend fun muteAllAudio(allowUnmute: Boolean? = null): Result<Unit, DyteError>

    /**
     * Mute the video of all participants in the meeting.
     */
    suspend fun muteAllVideo(): Result<Unit, DyteError>

    /**
     * Mute the audio of a specific peer in the meeting.
     * @param peerId The ID of the peer to mute.
     */
    suspend fun muteAudio(peerId: String): Result<Unit, DyteError>

    /**
     * Mute the video of a specific peer in the meeting.
     * @param peerId The ID of the peer to mute.
     */
    suspend fun muteVideo(peerId: String): Result<Unit, DyteError>

    /**
     * Pin a specific peer in the meeting.
     * @param peerId The ID of the peer to pin.
     */
    suspend fun pinPeer(peerId: String): Result<Unit, DyteError>

    /**
     * Unpin the currently pinned peer in the meeting.
     */
    suspend fun unpinPeer(): Result<Unit, DyteError>
}
