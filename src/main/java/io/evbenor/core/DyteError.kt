package io.evbenor.core

/**
 * An error code, one value of an error enum such as [HostControlErrorCodes], and an optional
 * message.
 */
data class DyteError(val code: Enum<*>, val message: String? = null)
