package com.drareno.system.exceptions

/**
 * Carries only a message; no underlying cause is attached to it.
 */
class UserMessageException(message: String) : Exception(message)
