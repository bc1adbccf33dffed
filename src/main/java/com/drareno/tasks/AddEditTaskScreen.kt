/*
 * A dialog screen that either creates a task or renames an existing one, depending on the
 * arguments it receives. setArgs picks the mode from whether a task is present and preloads its
 * name and id. Content and Controls read that mode to choose titles, fields and button labels. The
 * confirm button launches a repository call in screenScope and closes the dialog through the
 * router only if that call returns without throwing. View moves keyboard focus as the open and
 * close transition advances.
 */
package com.drareno.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.drareno.tasks.data.TasksRepository
import com.drareno.uikit.LocalTransition
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.ScreenState
import com.drareno.uikit.controls.BottomSheetTitle
import com.drareno.uikit.controls.EditField
import com.drareno.uikit.controls.OverlapTopDialogScreen

import kotlinx.coroutines.launch

class AddEditTaskScreen(
    private val tasksRepository: TasksRepository
) : OverlapTopDialogScreen() {

    /**
     * Name, description and mode are Compose state, so typing or a change of mode recomposes the
     * fields and re-evaluates the confirm button's enabled check.
     */
    private var name by mutableStateOf("")
    private var description by mutableStateOf("")
    /**
     * Plain field rather than state because it is only read when saving, never while drawing; it
     * is assigned only when the arguments carry a task.
     */
    private var taskId = 0L
    private var isEditing by mutableStateOf(false)
    /**
     * Shared by the name EditField, which attaches it, and the LaunchedEffect in View, which
     * requests focus through it.
     */
    val nameFocusRequester = FocusRequester()

    override fun setArgs(args: ScreenArgs) {
        // A smart cast that throws ClassCastException if any other ScreenArgs type is passed.
        args as AddEditTaskScreenArgs

        isEditing = args.task != null
        if (args.task != null) {
            name = args.task.name
            taskId = args.task.id
        }
    }

    /**
     * If addNewTask throws, router.exit is skipped and the error is only printed, so the dialog
     * stays open with the entered text.
     */
    private fun addTask() = screenScope.launch {
        try {
            tasksRepository.addNewTask(
                name = name,
                description = description
            )
            router.exit()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateTask() = screenScope.launch {
        try {
            // Only the name is sent; in edit mode the description is neither loaded nor shown.
            tasksRepository.updateTaskName(
                taskId = taskId,
                name = name
            )
            router.exit()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @Composable
    override fun View() {
        super.View()
        val focusManager = LocalFocusManager.current
        val transition = LocalTransition.current
        // Focus the name field once the dialog is shown, drop focus while it closes
        LaunchedEffect(transition.screenState) {
            when (transition.screenState) {
                ScreenState.Idle -> nameFocusRequester.requestFocus()
                ScreenState.Closing -> focusManager.clearFocus()
                else -> {}
            }
        }
    }

    @Composable
    override fun Content(scope: ColumnScope) = with(scope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            BottomSheetTitle(
                text = if (isEditing) stringResource(R.string.tasks_task_edit)
                else stringResource(R.string.tasks_task_add),
                onClose = { router.exit() }
            )
            EditField(
                modifier = Modifier
                    .focusRequester(nameFocusRequester)
                    .fillMaxWidth(),
                label = stringResource(R.string.tasks_task_name),
                placeholder = stringResource(R.string.tasks_task_name_example),
                value = name,
                onValueChange = { name = it },
                maxLines = 1
            )

            // The description field appears only when adding, matching updateTask, which sends
            // only the name.
            if (!isEditing) {
                EditField(
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = stringResource(R.string.tasks_task_items),
                    placeholder = stringResource(R.string.tasks_task_items_example),
                    value = description,
                    onValueChange = { description = it },
                    maxLines = 3
                )
            }
        }
    }

    @Composable
    override fun Controls(scope: BoxScope) = with(scope) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons use weight 1f, so they split the row's width equally after the 12dp
            // gap.
            OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = { router.exit() },
                shape = MaterialTheme.shapes.large
            ) {
                Text(
                    text = stringResource(R.string.tasks_cancel)
                )
            }

            // The enabled check blocks blank names, for example "   ", so neither repository call
            // can start with one from this button.
            Button(
                modifier = Modifier.weight(1f),
                onClick = { if (isEditing) updateTask() else addTask() },
                enabled = name.isNotBlank(),
                shape = MaterialTheme.shapes.large
            ) {
                Text(
                    text = stringResource(if (isEditing) R.string.tasks_save else R.string.tasks_create)
                )
            }
        }
    }

}

/**
 * Button label for cancel.
 */
internal val addEditTaskCancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.tasks_cancel))
}
