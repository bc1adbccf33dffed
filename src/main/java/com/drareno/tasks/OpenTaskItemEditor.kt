/*
 * Callable that, when invoked, navigates to the add/edit screen for one item of the shown task.
 */
package com.drareno.tasks

import com.drareno.tasks.data.UserTask

class OpenTaskItemEditor(
    private val screen: TaskDetailsScreen,
    private val item: UserTask.Item
) : () -> Unit {

    override fun invoke() {
        screen.router.navigate(
            AddEditTaskItemScreenArgs(screen.task.id, item)
        )
    }
}
