package com.drareno.system.exceptions

/**
 * Returns Nothing, so callers can use it after an elvis operator.
 */
fun errorForUser(message: String): Nothing {
    throw UserMessageException(message)
}
