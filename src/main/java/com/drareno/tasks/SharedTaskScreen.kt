/*
 * Shows one shared task list fetched from the remote repository by tag and lets open items be
 * completed on the server. setArgs has to run before onOpening, since the load uses the stored
 * tag. onOpening then fills the Compose state title and items and records the tag with its name in
 * the local repository. Each unchecked row's button goes through markComplete, which asks the
 * server and replaces just that item, so Screen recomposes from the two state fields alone. Two
 * top-level composable lambdas supply the close icon and the button label.
 */
package com.drareno.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.LocalSharedTaskRepository
import com.drareno.tasks.data.RemoteTaskRepository
import com.drareno.tasks.data.SharedTaskItem
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.Card
import com.drareno.uikit.controls.ScreenContent
import kotlinx.coroutines.launch

/**
 * A list someone shared, loaded from the server by its tag. Items can be marked complete there.
 */
class SharedTaskScreen(
    private val remoteTaskRepository: RemoteTaskRepository,
    private val localSharedTaskRepository: LocalSharedTaskRepository,
) : AnimatedScreen() {

    /**
     * MainActivity hands args.screen to Koin, so this class reference is what gets a
     * SharedTaskScreen built for these args.
     */
    class Args(val tag: String) : ScreenArgs {
        override val screen = SharedTaskScreen::class
    }

    /**
     * A plain field rather than Compose state: the coroutines read it and composition never does,
     * and it stays empty until setArgs runs.
     */
    private var tag = ""
    /**
     * Both are mutableStateOf, so assignments made inside screenScope coroutines recompose Screen;
     * the title is empty and the list has no rows until the load finishes.
     */
    private var title by mutableStateOf("")
    private var items by mutableStateOf(emptyList<SharedTaskItem>())

    override fun setArgs(args: ScreenArgs) {
        // Any other ScreenArgs type fails this cast with a ClassCastException.
        tag = (args as Args).tag
    }

    override fun onOpening() {
        // A failed load ends in screenScope's error handler and leaves the screen empty.
        screenScope.launch {
            val task = remoteTaskRepository.getTaskByTag(tag)
            // Title and items are set before the local save, so the list still shows if saving
            // then throws.
            title = task.name
            items = task.items
            // Stored with its title, so the lists screen shows it among the shared lists.
            localSharedTaskRepository.saveSharedTask(tag, task.name)
        }
    }

    private fun markComplete(item: SharedTaskItem) {
        screenScope.launch {
            // The value the server reports back decides isChecked, rather than an assumed true.
            // Example: items [1 open, 2 open] and a tap on item 2 that returns true give [1 open,
            // 2 checked], and row 2 loses its button.
            val checked = remoteTaskRepository.makeChecked(tag, item.id)
            items = items.map { if (it.id == item.id) it.copy(isChecked = checked) else it }
        }
    }

    @Composable
    override fun Screen() {
        ScreenContent(
            modifier = Modifier.systemBarsPadding(),
            appBar = {
                AppBar(
                    navigationIcon = {
                        IconButton(onClick = { router.exit() }, content = sharedTaskCloseIcon)
                    },
                    title = title
                )
            }
        ) {
            LazyColumn(
                modifier = Modifier.matchParentSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Keying by id keeps each row's identity when markComplete swaps an item for its
                // copy.
                items(items = items, key = { it.id }) { item ->
                    Card(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A null onCheckedChange makes the box display-only, so the button is
                            // the sole way to complete an item.
                            Checkbox(checked = item.isChecked, onCheckedChange = null)
                            // weight(1f) gives the texts all the width the checkbox and button
                            // leave, which pushes the button to the row's end.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.name, style = MaterialTheme.typography.titleMedium)
                                if (item.description.isNotBlank()) {
                                    Text(
                                        item.description,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                            // Only an item still open can be marked complete.
                            if (!item.isChecked) {
                                FilledTonalButton(onClick = { markComplete(item) }, content = markCompleteLabel)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Close icon.
 */
internal val sharedTaskCloseIcon: @Composable (() -> Unit) = {
    Icon(Icons.Filled.Close, null)
}

/**
 * Button label for mark complete.
 */
internal val markCompleteLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.tasks_mark_complete))
}
