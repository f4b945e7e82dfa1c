package io.evbenor.core

import io.evbenor.core.feat.DyteMessageType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val room = TestRoom()
    private val events = Recorder()

    @After
    fun close() = room.close()

    @Test
    fun aPublicTextReachesTheOtherClientAndLoadingReplacesTheList() = runBlocking {
        val host = room.join("host-token")
        val guest = room.join("guest-token")
        guest.chat.addListener(events)
        host.chat.sendMessageToPeers("hello")
        // One message yields two callbacks in this order: the new-message event, then the whole
        // list, which has one entry.
        assertEquals(listOf("new TEXT Host hello", "updates 1"), List(2) { events.next() })
        guest.chat.loadChatMessages()
        // Loading fetches history and replaces the local list, so the message appears once, not
        // twice.
        assertEquals(listOf("hello"), guest.chat.getMessages().map { it.message })
    }

    @Test
    fun aPrivateTextReachesOnlyTheChosenPeer() = runBlocking {
        val host = room.join("host-token")
        val chosen = room.join("guest-token")
        // The listener sits on a third client, not the chosen one, so its first event must be the
        // public message; the private one never reaches it.
        room.join("guest-token").chat.addListener(events)
        host.chat.sendMessageToPeers("psst", listOf(chosen.id))
        host.chat.sendMessageToPeers("all")
        assertEquals("new TEXT Host all", events.next())
        waitFor { chosen.chat.getMessages().size == 2 }
        // The chosen peer receives both, in the order they were sent.
        assertEquals(listOf("psst", "all"), chosen.chat.getMessages().map { it.message })
    }

    @Test
    fun filesAndImagesAreUploadedThenSentWithTheirLocation() = runBlocking {
        val host = room.join("host-token")
        val guest = room.join("guest-token")
        val image = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val notes = File.createTempFile("notes", ".txt").apply { writeText("minutes") }
        host.chat.sendImageMessageToPeers(image.path)
        host.chat.sendFileMessageToPeers(notes.path)
        waitFor { guest.chat.getMessages().size == 2 }
        val (sentImage, sentFile) = guest.chat.getMessages()
        assertEquals(listOf(DyteMessageType.IMAGE, DyteMessageType.FILE), listOf(sentImage.type, sentFile.type))
        // Fetching each link back proves the upload stored the exact bytes.
        assertArrayEquals(image.readBytes(), URL(sentImage.link).readBytes())
        // The file keeps its temp name, and its size is the 7 bytes of "minutes".
        assertEquals(listOf(notes.name, 7L, "minutes"), listOf(sentFile.fileName, sentFile.fileSize, URL(sentFile.link).readText()))
    }

    @Test
    fun refusedMessagesRaiseTheirErrors() = runBlocking {
        val viewer = room.join("viewer-token").chat
        val guest = room.join("guest-token").chat
        val host = room.join("host-token")
        // A viewer may not send text. A guest may not send private text or any file, public or
        // private.
        val denied = listOf<suspend () -> Unit>(
            { viewer.sendMessageToPeers("hi") },
            { guest.sendMessageToPeers("hi", listOf(host.id)) },
            { guest.sendFileMessageToPeers("/tmp") },
            { guest.sendFileMessageToPeers("/tmp", listOf(host.id)) },
        )
        denied.forEach { assertThrows(UnsupportedOperationException::class.java) { runBlocking { it() } } }
        // Empty text fails as an argument error, not a permission error, even for the host.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { host.chat.sendMessageToPeers("") } }
        // An unreadable path fails with the exact message checked on the next line.
        val missing = assertThrows(Exception::class.java) { runBlocking { host.chat.sendFileMessageToPeers("/missing") } }
        assertEquals("Requested file doesn't exist or is missing read permission", missing.message)
        val gif = File.createTempFile("anim", ".gif")
        // GIF images are refused even for the host, who may send images and files.
        assertThrows(UnsupportedOperationException::class.java) { runBlocking { host.chat.sendImageMessageToPeers(gif.path) } }
        // The only distinct request paths are preset and socket, so no refused send led to any
        // other HTTP request.
        assertEquals(listOf("/v2/participant/preset", "/socket"), room.standIn.requestHeaders.map { it.first }.distinct())
    }
}
