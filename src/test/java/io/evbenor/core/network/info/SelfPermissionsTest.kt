/*
 * Builds one PresetPermissions with a few flags set and checks that the v1 path through
 * UserPresetDataWrapper and the v2 path through ParticipantPreset give the same map, with eight
 * sections and defaults filled in. Only v2 keeps chatChannel. It also checks that v1 rejects a
 * preset without permissions, how stage status gates publishing, and that canTriggerRecording
 * alone is no host control.
 */
package io.evbenor.core.network.info

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteMediaPermission.ALLOWED
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PresetPermissions
import io.evbenor.core.network.models.UserPreset
import io.evbenor.core.network.models.UserPresetData
import io.evbenor.core.network.models.UserPresetDataWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SelfPermissionsTest {
    private val preset = PresetPermissions(
        host = HostPermissions(canPinParticipant = true),
        media = MediaPermissions(audioPermission = ALLOWED),
        chat = ChatPermissions(canSendText = true),
        liveStream = LiveStreamPermissions(canLivestream = true),
        chatChannel = ChatChannelPermissions(canCreate = true),
    )
    private val v2 = SelfPermissions.getParticipantPermissionsFromV2(ParticipantPreset(preset))

    @Test
    fun v1AndV2GiveThePresetsPermissions() {
        val v1 = SelfPermissions.getParticipantPermissionsFromV1(UserPresetDataWrapper(UserPresetData(UserPreset(preset))))
        val map = v2.toMap()
        assertEquals(map, v1.toMap())
        assertEquals(setOf("miscellaneous", "media", "plugins", "polls", "chat", "host", "waitingRoom", "livestream"), map.keys)
        // Unset fields show their defaults, such as canSendFiles false here and video NOT_ALLOWED
        // below.
        assertEquals(mapOf("canSendText" to true, "canSendFiles" to false), map["chat"])
        // Enums appear by name; video is nested under a permission key while audio is flat.
        assertEquals(mapOf("video" to mapOf("permission" to "NOT_ALLOWED"), "audioPermission" to "ALLOWED"), map["media"])
        assertEquals(true, (map["livestream"] as Map<*, *>)["canLivestream"])
        assertNull(v1.chatChannel)
        assertEquals(ChatChannelPermissions(canCreate = true), v2.chatChannel)
    }

    @Test
    fun v1WithoutPermissionsThrows() {
        assertThrows(IllegalArgumentException::class.java) {
            // A null permissions object throws rather than giving an empty result.
            SelfPermissions.getParticipantPermissionsFromV1(UserPresetDataWrapper(UserPresetData(UserPreset(null))))
        }
    }

    @Test
    fun thePresetOrTheStageAllowsPublishing() {
        assertTrue(StageStatus.entries.all { v2.canPublishAudio(it) })
        // Audio is allowed by the preset at every status. Video is not, so it is true only where
        // the stage status grants it: the first and third StageStatus entries, in declaration
        // order.
        assertEquals(listOf(true, false, true), StageStatus.entries.map { v2.canPublishVideo(it) })
    }

    @Test
    fun anyOneHostControlAllowsHostControls() {
        assertTrue(v2.canDoParticipantHostControls())
        val recorder = PresetPermissions(host = HostPermissions(canTriggerRecording = true))
        // canPinParticipant made v2 a host above; a preset with only canTriggerRecording is not.
        assertFalse(SelfPermissions.getParticipantPermissionsFromV2(ParticipantPreset(recorder)).canDoParticipantHostControls())
    }
}
