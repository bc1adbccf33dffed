/*
 * Moves one task item to another task list. setArgs must run before onOpening, since it fills the
 * lateinit item and the source id that the list filter compares with. While the screen is open, it
 * collects the repository's task lists into state. Tapping a card writes the item with the new
 * task id, then closes the screen.
 */
package com.drareno.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.Card
import com.drareno.uikit.controls.ScreenContent
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Lists the other task lists; picking one moves the item there.
 */
class MoveTaskItemScreen(
    private val tasksRepository: TasksRepository,
) : AnimatedScreen() {

    /**
     * Carries the item to move and the id of the list it is in now.
     */
    class Args(val item: UserTask.Item, val sourceTaskId: Long) : ScreenArgs {
        override val screen = MoveTaskItemScreen::class
    }

    /**
     * Reading item before setArgs throws, as it is lateinit.
     */
    private lateinit var item: UserTask.Item
    private var sourceTaskId = 0L
    /**
     * Held in Compose state, so each new list recomposes the LazyColumn.
     */
    private var tasks by mutableStateOf(emptyList<UserTask>())

    override fun setArgs(args: ScreenArgs) {
        // Any other ScreenArgs type fails this cast with ClassCastException.
        args as Args
        item = args.item
        sourceTaskId = args.sourceTaskId
    }

    /**
     * Each emission replaces the whole list; collection runs in screenScope, so it ends with that
     * scope.
     */
    override fun onOpening() {
        // The list the item is in now is left out.
        tasksRepository.getTasks()
            .onEach { list -> tasks = list.filter { it.id != sourceTaskId } }
            .launchIn(screenScope)
    }

    private fun moveTo(task: UserTask) {
        // router.exit runs only after updateItem returns; if the update throws, the screen stays
        // open.
        screenScope.launch {
            // The item keeps its id and fields; only its task id changes.
            tasksRepository.updateItem(item.id, task.id, item.name, item.description, item.colorMark)
            router.exit()
        }
    }

    @Composable
    override fun Screen() {
        ScreenContent(
            modifier = Modifier.systemBarsPadding(),
            appBar = {
                AppBar(
                    navigationIcon = {
                        IconButton(onClick = { router.exit() }, content = moveTaskItemCloseIcon)
                    },
                    title = stringResource(R.string.tasks_move_to_list)
                )
            }
        ) {
            LazyColumn(
                modifier = Modifier.matchParentSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Keying rows by task id keeps each card's identity when a new emission reorders
                // or removes lists.
                items(items = tasks, key = { it.id }) { task ->
                    Card(modifier = Modifier.fillMaxWidth(), onClick = { moveTo(task) }) {
                        Text(task.name, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
    }
}

/**
 * Close icon.
 */
internal val moveTaskItemCloseIcon: @Composable (() -> Unit) = {
    Icon(Icons.Filled.Close, null)
}
