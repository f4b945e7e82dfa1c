/*
 * Success and Failure are data classes, so two results compare by their value.
 */
package io.evbenor.core

/**
 * The outcome of a call that can fail without throwing: a value, or an error value.
 */
sealed class Result<out T, out E> {
    data class Success<out T>(val value: T) : Result<T, Nothing>()

    data class Failure<out E>(val value: E) : Result<Nothing, E>()
}
