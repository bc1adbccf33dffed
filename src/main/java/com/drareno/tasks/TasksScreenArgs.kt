/*
 * Screen args naming TasksScreen as the destination, with no extra data.
 */
package com.drareno.tasks

import com.drareno.uikit.ScreenArgs
import kotlin.reflect.KClass

class TasksScreenArgs : ScreenArgs {
    override val screen: KClass<TasksScreen> = TasksScreen::class
}
