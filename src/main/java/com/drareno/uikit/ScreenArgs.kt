/*
 * Carries the target Screen class, which is used to create, match and deduplicate screens.
 */
package com.drareno.uikit

import kotlin.reflect.KClass

interface ScreenArgs {
    val screen: KClass<out Screen>
}
