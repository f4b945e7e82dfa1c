/*
 * Builds the local participant's permission set from either of two preset formats and answers
 * capability questions against it. Each companion factory maps a preset into one sub-permission
 * object per area, such as media, chat, polls and host, and passes them all to the data class
 * constructor. Callers then query the result through the can helpers. Most of these read a single
 * flag from one area, while the publish checks also consult the current stage status. toMap
 * flattens a subset of the areas into nested maps keyed by string.
 */
package io.evbenor.core.network.info

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class SelfPermissions(
    val miscellaneous: MiscellaneousPermissions,
    val host: HostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: ChatPermissions,
    val privateChat: PrivateChatPermissions,
    val waitingRoom: WaitingRoomPermissions,
    val liveStream: LiveStreamPermissions,
    val chatChannel: ChatChannelPermissions? = null,
    val chatMessage: ChatMessagePermissions? = null
) {

    /**
     * This is declared in the class body, so it is left out of equals, hashCode, copy and
     * toString. Neither factory sets it, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mediaRoomType:DyteMediaRoomType

    companion object {
        /**
         * Throws IllegalArgumentException when the wrapper's data, preset or preset permissions is
         * null. chatChannel and chatMessage keep their null defaults.
         */
        fun getParticipantPermissionsFromV1(userPresetData: UserPresetDataWrapper): SelfPermissions {
            val preset = userPresetData.data?.preset
            val permissions =
                preset?.permissions ?: throw IllegalArgumentException("not enough data to build participant permissions from v1")

            // Only the miscellaneous area is built from the permissions object itself; every other
            // area re-reads the whole wrapper.
            val miscellaneous = MiscellaneousPermissions.createFromV1(permissions)
            val host = HostPermissions.getHostPermissionsFromV1(userPresetData)
            val plugins = PluginPermissions.getPluginPermissionsFromV1(userPresetData)
            val polls = PollPermissions.getPollPermissionsFromV1(userPresetData)
            val media = MediaPermissions.getMediaPermissionsFromV1(userPresetData)
            val chat = ChatPermissions.getChatPermissionsFromV1(userPresetData)
            val privateChat = PrivateChatPermissions.getChatPermissionsFromV1(userPresetData)
            val waitingRoom = WaitingRoomPermissions.getPermissionsFromV1(userPresetData)
            val liveStream = LiveStreamPermissions.getLiveStreamPermissionsFromV1(userPresetData)

            return SelfPermissions(
                miscellaneous = miscellaneous,
                host = host,
                plugins = plugins,
                polls = polls,
                media = media,
                chat = chat,
                privateChat = privateChat,
                waitingRoom = waitingRoom,
                liveStream = liveStream
            )
        }


        /**
         * Unlike the v1 path, this fills all eleven areas, including chatChannel and chatMessage,
         * and does no null check of its own.
         */
        fun getParticipantPermissionsFromV2(participantPreset: ParticipantPreset): SelfPermissions {
            return SelfPermissions(
                miscellaneous = MiscellaneousPermissions.createFromV2(participantPreset),
                host = HostPermissions.getHostPermissionsFromV2(participantPreset),
                plugins = PluginPermissions.getPluginPermissionsFromV2(participantPreset),
                polls = PollPermissions.getPollPermissionsFromV2(participantPreset),
                media = MediaPermissions.getMediaPermissionsFromV2(participantPreset),
                chat = ChatPermissions.getChatPermissionsFromV2(participantPreset),
                privateChat = PrivateChatPermissions.getChatPermissionsFromV2(participantPreset),
                waitingRoom = WaitingRoomPermissions.getPermissionsFromV2(participantPreset),
                liveStream = LiveStreamPermissions.getLiveStreamPermissionsFromV2(participantPreset),
                chatChannel = ChatChannelPermissions.getChatChannelPermissionsFromV2(participantPreset),
                chatMessage = ChatMessagePermissions.getChatMessagePermissionsFromV2(participantPreset)
            )
        }
    }



    /**
     * Only eight areas are exported: privateChat, chatChannel and chatMessage are omitted, and the
     * live stream area is keyed as lowercase livestream.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "miscellaneous" to miscellaneous.toMap(),
            "media" to media.toMap(),
            "plugins" to plugins.toMap(),
            "polls" to polls.toMap(),
            "chat" to chat.toMap(),
            "host" to host.toMap(),
            "waitingRoom" to waitingRoom.toMap(),
            "livestream" to liveStream.toMap()
        )
    }

    /**
     * Either the preset or the stage can grant publishing. For example, with video not ALLOWED but
     * stageStatus ON_STAGE, this still returns true.
     */
    fun canPublishVideo(stageStatus: StageStatus): Boolean {
        return this.media.video.permission == DyteMediaPermission.ALLOWED ||
                stageStatus == StageStatus.ON_STAGE ||
                stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    fun canPublishAudio(stageStatus: StageStatus): Boolean {
        // Audio reads media.audioPermission directly, whereas video reads the permission nested in
        // media.video.
        return this.media.audioPermission == DyteMediaPermission.ALLOWED ||
                stageStatus == StageStatus.ON_STAGE ||
                stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
    }

    /**
     * These checks each return one preset flag and, unlike the publish checks, ignore stage
     * status.
     */
    fun canCreatePoll(): Boolean {
        return this.polls.canCreate
    }

    fun canViewPoll(): Boolean {
        return this.polls.canView
    }

    fun canVoteOnPoll(): Boolean {
        return this.polls.canVote
    }

    fun closePlugins(): Boolean {
        return this.plugins.canClose
    }

    fun canStartPlugins(): Boolean {
        return this.plugins.canLaunch
    }

    fun canRecord(): Boolean {
        return this.host.canTriggerRecording
    }

    fun canSendChatText(): Boolean {
        return this.chat.canSendText
    }

    fun canSendChatFile(): Boolean {
        return this.chat.canSendFiles
    }

    /**
     * Any one of the four host flags is enough, so a preset that can only pin participants still
     * returns true.
     */
    fun canDoParticipantHostControls(): Boolean {
        return this.host.canMuteAudio ||
                this.host.canMuteVideo ||
                this.host.canKickParticipant ||
                this.host.canPinParticipant
    }
}
