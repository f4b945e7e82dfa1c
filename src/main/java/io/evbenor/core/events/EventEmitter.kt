/*
 * Listeners live in a copy-on-write list, so an emit walks a snapshot and a duplicate listener is
 * called twice.
 */
package io.evbenor.core.events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds listeners and calls each of them in turn, in the order they were added.
 */
open class EventEmitter<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.add(listener)
    }

    protected fun emitEvent(block: (T) -> Unit) {
        listeners.forEach(block)
    }
}
