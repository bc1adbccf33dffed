/*
 * Exception that carries a message for the user; errorForUser always throws it and never returns.
 */
package com.drareno.system.exceptions

class UserMessageException(message: String) : Exception(message)

fun errorForUser(message: String): Nothing {
    throw UserMessageException(message)
}
