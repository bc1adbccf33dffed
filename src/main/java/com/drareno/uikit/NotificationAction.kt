/*
 * A titled notification action; OpenScreen also carries the screen it refers to.
 */
package com.drareno.uikit

interface NotificationAction {
    val title: String

    class OpenScreen(override val title: String, val screen: Screen) : NotificationAction
}
