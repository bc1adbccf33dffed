/*
 * Lists a task's items with checkboxes and shares the checked ones. setArgs fills the task, the
 * items and the picked set. The rows then toggle ids in and out of picked. The button passes the
 * items still picked, in list order, to SharedTaskUseCase and closes the screen once that returns.
 */
package com.drareno.tasks

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.ScreenContent
import kotlinx.coroutines.launch

/**
 * Lets the user pick which items of the task to share; SharedTaskUseCase does the sharing.
 */
class ShareTaskScreen(
    private val sharedTaskUseCase: SharedTaskUseCase,
) : AnimatedScreen() {

    class Args(val task: UserTask, val items: List<UserTask.Item>) : ScreenArgs {
        override val screen = ShareTaskScreen::class
    }

    /**
     * A plain field, not Compose state: it is read only when sharing, so changing it needs no
     * recomposition.
     */
    private var task = UserTask(0, "", "")
    private var items by mutableStateOf(emptyList<UserTask.Item>())
    /**
     * Ids of the picked items; every item starts picked.
     */
    private var picked by mutableStateOf(emptySet<Long>())

    override fun setArgs(args: ScreenArgs) {
        // Any other ScreenArgs type fails this cast with ClassCastException.
        args as Args
        task = args.task
        items = args.items
        // Items with the same id collapse into one set entry, so they are picked or unpicked
        // together.
        picked = args.items.map { it.id }.toSet()
    }

    private fun share(context: Context) {
        screenScope.launch {
            // filter keeps the order of items; with nothing picked, share receives an empty list.
            // router.exit runs only after share returns.
            sharedTaskUseCase.share(context, task, items.filter { it.id in picked })
            router.exit()
        }
    }

    @Composable
    override fun Screen() {
        // The context is read during composition and handed to share, which runs outside
        // composition.
        val context = LocalContext.current
        ScreenContent(
            modifier = Modifier.systemBarsPadding(),
            appBar = {
                AppBar(
                    navigationIcon = {
                        IconButton(onClick = { router.exit() }, content = shareTaskCloseIcon)
                    },
                    title = stringResource(R.string.tasks_share_pick_items)
                )
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f) gives the list all the height the button leaves, so the button stays
                // at the bottom however many items there are.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // toggleable on the whole row flips membership: with picked {1, 2, 3}, tapping
                    // item 2 gives on = false and picked becomes {1, 3}.
                    items(items = items, key = { it.id }) { item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .toggleable(value = item.id in picked) { on ->
                                    picked = if (on) picked + item.id else picked - item.id
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onCheckedChange is null, so the checkbox only displays state and
                            // taps go to the row's toggleable.
                            Checkbox(checked = item.id in picked, onCheckedChange = null)
                            Text(item.name, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
                Button(
                    onClick = { share(context) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.large
                ) {
                    Text(stringResource(R.string.task_share))
                }
            }
        }
    }
}

/**
 * Close icon.
 */
internal val shareTaskCloseIcon: @Composable (() -> Unit) = {
    Icon(Icons.Filled.Close, null)
}
