/*
 * An empty interface, declaring no callbacks of its own.
 */
package io.evbenor.core.listeners

interface DyteParticipantUpdateListener
