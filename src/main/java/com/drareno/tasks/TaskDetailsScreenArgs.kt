package com.drareno.tasks

import com.drareno.tasks.data.UserTask
import com.drareno.uikit.ScreenArgs
import kotlin.reflect.KClass

/**
 * Screen args to open task details screen.
 * */
class TaskDetailsScreenArgs(val task: UserTask) : ScreenArgs {
    /**
     * Opens TaskDetailsScreen; the task travels with these args.
     */
    override val screen: KClass<TaskDetailsScreen> = TaskDetailsScreen::class
}
