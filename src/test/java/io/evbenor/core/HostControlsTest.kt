package io.evbenor.core

import io.evbenor.core.HostControlErrorCodes.Kick_Peer
import io.evbenor.core.HostControlErrorCodes.Mute_Audio
import io.evbenor.core.HostControlErrorCodes.Mute_Video
import io.evbenor.core.HostControlErrorCodes.Pin_Peer
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteMeetingState
import io.evbenor.core.network.info.DyteMediaRoomType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostControlsTest {
    private val room = TestRoom()

    @After
    fun close() = room.close()

    @Test
    fun eachHostActionReachesTheRoomNodeAsItsEvent() = runBlocking {
        val host = room.join("host-token")
        val guest = room.join("guest-token").id
        val results = with(host.host) {
            listOf(
                muteAudio(guest), muteVideo(guest), muteAllAudio(false), muteAllVideo(),
                pinPeer(guest), unpinPeer(), kickPeer(guest), kickAll(),
            )
        }
        // Each of the eight actions returns Success(Unit) once its reply arrives.
        assertEquals(List(8) { Result.Success(Unit) }, results)
        // Join and activation traffic is filtered out, so only host actions are compared, in send
        // order.
        val hostEvents = setOf("MUTE_PEER_AUDIO", "MUTE_PEER_VIDEO", "MUTE_ALL_AUDIO", "MUTE_ALL_VIDEO", "PIN_PARTICIPANT", "KICK_PEER", "KICK_ALL")
        // Unpin goes out as PIN_PARTICIPANT with a null id. MUTE_ALL_VIDEO and KICK_ALL carry a
        // null payload. muteAllAudio(false) sends allowUnMute false.
        assertEquals(
            listOf(
                "MUTE_PEER_AUDIO {\"id\":\"$guest\"}", "MUTE_PEER_VIDEO {\"id\":\"$guest\"}",
                "MUTE_ALL_AUDIO {\"allowUnMute\":false}", "MUTE_ALL_VIDEO null",
                "PIN_PARTICIPANT {\"id\":\"$guest\"}", "PIN_PARTICIPANT {\"id\":null}",
                "KICK_PEER {\"id\":\"$guest\"}", "KICK_ALL null",
            ),
            room.standIn.received.filter { it.event in hostEvents }.map { "${it.event} ${it.payload}" },
        )
    }

    @Test
    fun anErrorReplyGivesTheActionsOwnCode() = runBlocking {
        val host = room.join("host-token").host
        assertEquals(Result.Failure(DyteError(Kick_Peer)), host.kickPeer("nobody"))
        assertEquals(Result.Failure(DyteError(Mute_Audio)), host.muteAudio("nobody"))
        assertEquals(Result.Failure(DyteError(Mute_Video)), host.muteVideo("nobody"))
        assertEquals(Result.Failure(DyteError(Pin_Peer)), host.pinPeer("nobody"))
    }

    @Test
    fun initOnV2AndV1GivesThePresetsPermissions() = runBlocking {
        val v2 = room.join("host-token")
        assertEquals(DyteMeetingState.InitCompleted, v2.meetingState)
        assertEquals(hostPermissions.host, v2.permissions.host)
        // The permissions also carry the media room type, HIVE for this preset.
        assertEquals(DyteMediaRoomType.HIVE, v2.permissions.mediaRoomType)

        val v1 = DyteMobileClient(RuntimeEnvironment.getApplication())
        v1.init(DyteMeetingInfo("host-token", "room", false, false, room.standIn.baseUrl))
        assertEquals(DyteMeetingState.InitCompleted, v1.meetingState)
        // Comparing maps shows the v1 preset endpoint yields the same permissions as v2.
        assertEquals(v2.permissions.toMap(), v1.permissions.toMap())
        // Each init makes one preset request and then opens the socket: v2 calls
        // /v2/participant/preset and v1 calls /v1/userpreset.
        assertEquals(listOf("/v2/participant/preset", "/socket", "/v1/userpreset", "/socket"), room.standIn.requestHeaders.map { it.first })
        // TestRoom's close leaves only the clients it joined, so this one must leave here.
        v1.leave()
    }

    @Test
    fun anUnknownTokenEndsInInitFailed() {
        val client = DyteMobileClient(RuntimeEnvironment.getApplication())
        // An unknown token makes init throw, and the client records InitFailed.
        assertThrows(Exception::class.java) {
            runBlocking { client.init(DyteMeetingInfoV2("nobody", false, false, room.standIn.baseUrl)) }
        }
        assertEquals(DyteMeetingState.InitFailed, client.meetingState)
    }

    @Test
    fun requestsCarryTheTokenThePeerIdAndJson() {
        val client = room.join("host-token")
        // Takes the first two recorded requests, which are the preset call and the socket upgrade.
        val (preset, socket) = room.standIn.requestHeaders.map { it.second }
        for (headers in listOf(preset, socket)) {
            assertEquals("Bearer host-token", headers["Authorization"])
            // The tracing header carries the client's own participant id.
            assertEquals(client.id, headers["dyte-tracing-id"])
        }
        // Only the preset request is checked for the JSON content type.
        assertEquals("application/json", preset["Content-Type"])
    }
}
