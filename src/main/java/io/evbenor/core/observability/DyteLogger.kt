/*
 * Prints one tagged line per call. For error lines, the exception's string form is added after "
 * :: " when one is given.
 */
package io.evbenor.core.observability

/**
 * Writes to standard output and standard error, so it works on Android and on a plain JVM alike.
 */
object DyteLogger {
    fun info(message: String) {
        println("DyteLogger I $message")
    }

    fun error(message: String, e: Exception? = null) {
        System.err.println("DyteLogger E $message" + (e?.let { " :: $it" } ?: ""))
    }
}
