/*
 * ApiClient decodes these from the two preset endpoints, and the permission getters read sections
 * out of them. The v1 chain can be cut short by a null at any level, while v2 always reaches a
 * PresetPermissions. Each section, and each field inside it, falls back to its all-denied default
 * when missing.
 */
package io.evbenor.core.network.models

import io.evbenor.core.network.info.ChatChannelPermissions
import io.evbenor.core.network.info.ChatMessagePermissions
import io.evbenor.core.network.info.ChatPermissions
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.core.network.info.LiveStreamPermissions
import io.evbenor.core.network.info.MediaPermissions
import io.evbenor.core.network.info.MiscellaneousPermissions
import io.evbenor.core.network.info.PluginPermissions
import io.evbenor.core.network.info.PollPermissions
import io.evbenor.core.network.info.PrivateChatPermissions
import io.evbenor.core.network.info.WaitingRoomPermissions
import kotlinx.serialization.Serializable

/** The v1 preset response: `{"data":{"preset":{"permissions":{..}}}}`. */
@Serializable
data class UserPresetDataWrapper(val data: UserPresetData? = null)

/**
 * An absent or JSON-null preset decodes to null here, and the v1 getters then throw.
 */
@Serializable
data class UserPresetData(val preset: UserPreset? = null)

/**
 * Null when absent, unlike ParticipantPreset, whose permissions default to an empty
 * PresetPermissions.
 */
@Serializable
data class UserPreset(val permissions: PresetPermissions? = null)

/** The v2 preset response: `{"permissions":{..}}`. */
@Serializable
data class ParticipantPreset(val permissions: PresetPermissions = PresetPermissions())

/** The permissions of a preset; a missing section allows nothing. */
@Serializable
data class PresetPermissions(
    val miscellaneous: MiscellaneousPermissions = MiscellaneousPermissions(),
    val host: HostPermissions = HostPermissions(),
    val plugins: PluginPermissions = PluginPermissions(),
    val polls: PollPermissions = PollPermissions(),
    val media: MediaPermissions = MediaPermissions(),
    val chat: ChatPermissions = ChatPermissions(),
    val privateChat: PrivateChatPermissions = PrivateChatPermissions(),
    val waitingRoom: WaitingRoomPermissions = WaitingRoomPermissions(),
    val liveStream: LiveStreamPermissions = LiveStreamPermissions(),
    val chatChannel: ChatChannelPermissions = ChatChannelPermissions(),
    val chatMessage: ChatMessagePermissions = ChatMessagePermissions(),
)
