/*
 * Checks that DyteMeetingInfo and DyteMeetingInfoV2 build from a map of plain keys, V2 without
 * roomName, and that a missing key surfaces as NullPointerException.
 */
package io.evbenor.core.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DyteMeetingInfoTest {
    private val map = mapOf<String, Any>(
        "authToken" to "token",
        "roomName" to "room",
        "enableAudio" to false,
        "enableVideo" to true,
        "baseUrl" to "http://127.0.0.1:1",
    )

    @Test
    fun fromMapReadsEveryKey() {
        assertEquals(DyteMeetingInfo("token", "room", false, true, "http://127.0.0.1:1"), DyteMeetingInfo.fromMap(map))
        assertEquals(DyteMeetingInfoV2("token", false, true, "http://127.0.0.1:1"), DyteMeetingInfoV2.fromMap(map - "roomName"))
    }

    @Test
    fun aMissingKeyThrows() {
        // V2 accepted a map without roomName above, but V1 fails on it.
        assertThrows(NullPointerException::class.java) { DyteMeetingInfo.fromMap(map - "roomName") }
        assertThrows(NullPointerException::class.java) { DyteMeetingInfoV2.fromMap(map - "enableVideo") }
    }
}
