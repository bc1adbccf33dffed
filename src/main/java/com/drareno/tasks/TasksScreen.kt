/*
 * Shows the user's tasks and shared tasks as one scrolling list and sends taps on them to other
 * screens through router. onOpening starts collecting two repository flows in screenScope. Each
 * emission replaces a Compose state list, and Screen reads those lists, so the list redraws
 * whenever a repository emits. Deletions ask for confirmation first, then call a repository in
 * screenScope without changing the local lists. A removed row therefore disappears only when that
 * repository's flow emits the shorter list. TaskItemView draws the rows for both kinds of item.
 */
package com.drareno.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drareno.system.ResourceProvider
import com.drareno.system.deleteQuestionOf
import com.drareno.tasks.data.LocalSharedTaskRepository
import com.drareno.tasks.data.SharedTaskModel
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.RouterActon
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.Card
import com.drareno.uikit.controls.ScreenContent
import com.drareno.uikit.controls.question
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TasksScreen(
    private val tasksRepository: TasksRepository,
    val resourceProvider: ResourceProvider,
    private val localSharedTaskRepository: LocalSharedTaskRepository
) : AnimatedScreen() {
    /**
     * Held in Compose state, so each new list from the tasks flow recomposes the LazyColumn. It
     * stays empty until the first emission.
     */
    private var tasks by mutableStateOf(emptyList<UserTask>())
    /**
     * Same pattern as tasks, filled from the shared-task flow. Its rows are drawn above the user's
     * tasks.
     */
    private var sharedTasks by mutableStateOf(emptyList<SharedTaskModel>())
    /**
     * Kept as a field on the screen object, not created inside Screen, so the scroll position
     * survives recomposition.
     */
    private val listState = LazyListState()

    /**
     * The two collections run side by side in screenScope and last as long as that scope does.
     */
    override fun onOpening() {
        tasksRepository
            .getTasks()
            .onEach { tasks = it }
            .launchIn(screenScope)

        localSharedTaskRepository.getSharedTasks()
            .onEach { sharedTasks = it }
            .launchIn(screenScope)
    }

    /**
     * Only starts the delete and returns at once. The row stays visible until
     * tasksRepository.getTasks() emits a list without it.
     */
    fun deleteTask(task: UserTask) {
        screenScope.launch {
            tasksRepository.deleteTask(task.id)
        }
    }

    /**
     * Deletes by tag rather than by object, and the shared list refreshes only through the
     * getSharedTasks flow.
     */
    fun deleteSharedTask(task: SharedTaskModel) {
        screenScope.launch {
            localSharedTaskRepository.deleteSharedTask(task.tag)
        }
    }

    @Composable
    override fun Screen() {
        // The app bar's Add action and the button at the end of the list both open
        // AddEditTaskScreenArgs() with no argument, the path for a new task.
        ScreenContent(
            modifier = Modifier.systemBarsPadding(),
            appBar = {
                AppBar(
                    navigationIcon = {
                        IconButton(onClick = { router.exit() }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                                contentDescription = null
                            )
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = { router.navigate(AddEditTaskScreenArgs()) }
                        ) { Icon(Icons.Default.Add, contentDescription = null) }
                    },
                    title = { Text(stringResource(R.string.tasks_tasks_title)) }
                )
            },
            content = {
                LazyColumn(
                    modifier = Modifier.matchParentSize(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    // These items have no key, so Compose tracks them by position. onClick is
                    // empty and editable is false, so the edit icon is hidden and the only actions
                    // are opening SharedTaskScreen by tag or deleting.
                    items(sharedTasks) { item ->
                        TaskItemView(
                            title = item.title,
                            onClick = {},
                            editable = false,
                            onDeleteRequest = {
                                router.question(
                                    resourceProvider.deleteQuestionOf(item.title),
                                    onConfirm = { deleteSharedTask(item) },
                                    isDangerous = true
                                )
                            },
                            onGoTo = { router.navigate(SharedTaskScreen.Args(item.tag)) }
                        )
                    }

                    // Keyed by id, so each id must be unique within tasks, since LazyColumn
                    // rejects duplicate keys. Tapping the card opens details with RouterActon.Add,
                    // while the edit icon opens AddEditTaskScreenArgs(item).
                    items(
                        items = tasks,
                        key = { it.id }
                    ) { item ->
                        TaskItemView(
                            title = item.name,
                            onClick = { router.navigate(AddEditTaskScreenArgs(item)) },
                            editable = true,
                            onDeleteRequest = {
                                router.question(
                                    resourceProvider.deleteQuestionOf(item.name),
                                    onConfirm = { deleteTask(item) },
                                    isDangerous = true
                                )
                            },
                            onGoTo = { router.navigate(TaskDetailsScreenArgs(item), RouterActon.Add) }
                        )
                    }

                    // Always added after both lists, so with no tasks and no shared tasks the
                    // screen shows only this button.
                    item {
                        FilledTonalButton(
                            onClick = { router.navigate(AddEditTaskScreenArgs()) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = MaterialTheme.shapes.large
                        ) {
                            Text(
                                text = stringResource(R.string.tasks_add_task),
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        )
    }

}

/**
 * One row of the lists screen. Tapping the card calls onGoTo; the edit icon, shown only when
 * editable, calls onClick; the delete icon calls onDeleteRequest.
 */
@Composable
internal fun TaskItemView(
    title: String,
    onClick: () -> Unit,
    editable: Boolean,
    onDeleteRequest: () -> Unit,
    onGoTo: () -> Unit,
) {
    // contentPadding has no end value, so the trailing icon buttons sit flush with the card's
    // right edge.
    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onGoTo,
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, bottom = 4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take all width left over after the icons, which keeps the
            // icons at the end of the row even for short titles.
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // When editable is false, no edit button is composed at all, so onClick is never
            // reachable.
            if (editable) IconButton(onClick = onClick, content = tasksEditIcon)
            IconButton(onClick = onDeleteRequest, content = tasksDeleteIcon)
        }
    }
}

/**
 * Back arrow icon.
 */
internal val tasksBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

/**
 * Title text.
 */
internal val titleText: @Composable (() -> Unit) = {
    Text(stringResource(R.string.tasks_tasks_title), style = MaterialTheme.typography.titleLarge)
}

/**
 * Add icon.
 */
internal val tasksAddIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Add, null)
}

/**
 * Label for add task button with icon.
 */
internal val addTaskLabel: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Add, null, modifier = Modifier.padding(end = 8.dp))
    Text(stringResource(R.string.tasks_add_task), style = MaterialTheme.typography.labelLarge)
}

/**
 * Edit icon.
 */
internal val tasksEditIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null)
}

/**
 * Delete icon.
 */
internal val tasksDeleteIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Delete, null)
}
