/*
 * Failure codes for a socket send: no session, a failed write, or an error reply.
 */
package io.evbenor.core.socket

enum class SocketErrorCodes {
    Not_Connected,
    Send_Failed,
    Error_Reply,
}
