package com.drareno.uikit.utils

/**
 * Состояние видимости клавиатуры.
 */
enum class Keyboard {
    /**
     * There are only two states, with no value for unknown visibility.
     */
    Opened,
    Closed
}
