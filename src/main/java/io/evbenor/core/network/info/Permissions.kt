/*
 * Defines each preset permission section as a serializable class whose missing fields decode to
 * false or NOT_ALLOWED, so an absent right denies. Most sections add toMap, keyed by the property
 * names, and companion getters that pull the section out of a v1 or v2 preset response. Every v1
 * getter goes through permissions() and throws IllegalArgumentException if data, preset or
 * permissions is null. The v2 getters cannot throw, because ParticipantPreset always holds
 * permissions.
 */
package io.evbenor.core.network.info

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PresetPermissions
import io.evbenor.core.network.models.UserPresetDataWrapper
import kotlinx.serialization.Serializable

/** The v1 permissions; throws IllegalArgumentException when the data, preset or permissions are null. */
private fun UserPresetDataWrapper.permissions(): PresetPermissions =
    requireNotNull(data?.preset?.permissions) { "not enough data to build participant permissions from v1" }

@Serializable
data class MiscellaneousPermissions(val canEditDisplayName: Boolean = false) {
    /**
     * Values stay raw Booleans: the default gives {"canEditDisplayName": false}.
     */
    fun toMap(): Map<String, Any> = mapOf("canEditDisplayName" to canEditDisplayName)

    companion object {
        // Takes PresetPermissions already unwrapped, so unlike the other v1 getters it has no null
        // check.
        fun createFromV1(permissions: PresetPermissions) = permissions.miscellaneous

        fun createFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.miscellaneous
    }
}

/**
 * All host rights default to false, so a preset without a host section grants none.
 */
@Serializable
data class HostPermissions(
    val canTriggerRecording: Boolean = false,
    val canMuteAudio: Boolean = false,
    val canMuteVideo: Boolean = false,
    val canKickParticipant: Boolean = false,
    val canPinParticipant: Boolean = false,
) {
    /**
     * Five entries, each key matching its property name.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "canTriggerRecording" to canTriggerRecording,
        "canMuteAudio" to canMuteAudio,
        "canMuteVideo" to canMuteVideo,
        "canKickParticipant" to canKickParticipant,
        "canPinParticipant" to canPinParticipant,
    )

    companion object {
        fun getHostPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().host

        fun getHostPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.host
    }
}

@Serializable
data class PluginPermissions(val canClose: Boolean = false, val canLaunch: Boolean = false) {
    fun toMap(): Map<String, Any> = mapOf("canClose" to canClose, "canLaunch" to canLaunch)

    companion object {
        fun getPluginPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().plugins

        fun getPluginPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.plugins
    }
}

@Serializable
data class PollPermissions(
    val canCreate: Boolean = false,
    val canView: Boolean = false,
    val canVote: Boolean = false,
) {
    /**
     * The default gives {"canCreate": false, "canView": false, "canVote": false}.
     */
    fun toMap(): Map<String, Any> = mapOf("canCreate" to canCreate, "canView" to canView, "canVote" to canVote)

    companion object {
        fun getPollPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().polls

        fun getPollPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.polls
    }
}

/**
 * Video sits in its own object, so JSON nests it as {"video":{"permission":"ALLOWED"}}, while
 * audio is a flat audioPermission field.
 */
@Serializable
data class VideoPermission(val permission: DyteMediaPermission = DyteMediaPermission.NOT_ALLOWED)

@Serializable
data class MediaPermissions(
    val video: VideoPermission = VideoPermission(),
    val audioPermission: DyteMediaPermission = DyteMediaPermission.NOT_ALLOWED,
) {
    /**
     * Enums become their names: the default gives {"video": {"permission": "NOT_ALLOWED"},
     * "audioPermission": "NOT_ALLOWED"}.
     */
    fun toMap(): Map<String, Any> =
        mapOf("video" to mapOf("permission" to video.permission.name), "audioPermission" to audioPermission.name)

    companion object {
        fun getMediaPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().media

        fun getMediaPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.media
    }
}

@Serializable
data class ChatPermissions(val canSendText: Boolean = false, val canSendFiles: Boolean = false) {
    fun toMap(): Map<String, Any> = mapOf("canSendText" to canSendText, "canSendFiles" to canSendFiles)

    companion object {
        fun getChatPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().chat

        fun getChatPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chat
    }
}

/**
 * Same fields as ChatPermissions but a separate type with no toMap. Its getters reuse the
 * ChatPermissions getter names, so calls must name the class.
 */
@Serializable
data class PrivateChatPermissions(val canSendText: Boolean = false, val canSendFiles: Boolean = false) {
    companion object {
        fun getChatPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().privateChat

        fun getChatPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.privateChat
    }
}

@Serializable
data class WaitingRoomPermissions(val canAcceptRequests: Boolean = false) {
    fun toMap(): Map<String, Any> = mapOf("canAcceptRequests" to canAcceptRequests)

    companion object {
        fun getPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().waitingRoom

        fun getPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.waitingRoom
    }
}

@Serializable
data class LiveStreamPermissions(val canLivestream: Boolean = false) {
    fun toMap(): Map<String, Any> = mapOf("canLivestream" to canLivestream)

    companion object {
        fun getLiveStreamPermissionsFromV1(userPresetData: UserPresetDataWrapper) = userPresetData.permissions().liveStream

        fun getLiveStreamPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.liveStream
    }
}

/**
 * Neither this nor ChatMessagePermissions has a v1 getter, though the v1 PresetPermissions carries
 * both sections.
 */
@Serializable
data class ChatChannelPermissions(val canCreate: Boolean = false) {
    companion object {
        fun getChatChannelPermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chatChannel
    }
}

@Serializable
data class ChatMessagePermissions(val canEdit: Boolean = false) {
    companion object {
        fun getChatMessagePermissionsFromV2(participantPreset: ParticipantPreset) = participantPreset.permissions.chatMessage
    }
}
