/*
 * Shows one task: an app bar with its name, a collapsible header with delete, share and add
 * actions, and a lazy list of its items. setArgs must run before onOpening, which subscribes to
 * the repository's flows for the task and its items in screenScope; each emission writes Compose
 * state, so the UI follows the repository without manual refreshes. Remote checked-item ids are
 * fetched whenever the task has a remote tag, on opening and again on every lifecycle resume. Each
 * row is drawn by TaskItemContent, which gets the screen itself, the full item list and a shared
 * animation transition. Navigation and confirmation dialogs go through the router inherited from
 * AnimatedScreen.
 */
package com.drareno.tasks

import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect

import com.drareno.system.ResourceProvider
import com.drareno.system.deleteQuestionOf
import com.drareno.tasks.data.TasksRepository
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.CollapsableHeader
import com.drareno.uikit.controls.HeaderBehaviour
import com.drareno.uikit.controls.ScreenContent
import com.drareno.uikit.controls.question
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.AnimatedScreen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Local task data comes from tasksRepository, dialog text from resourceProvider and remote checked
 * state from itemsStatusUseCase.
 */
class TaskDetailsScreen(
    private val tasksRepository: TasksRepository,
    internal val resourceProvider: ResourceProvider,
    private val itemsStatusUseCase: TaskItemsStatusUseCase,
) : AnimatedScreen() {

    /**
     * Held by the screen object rather than remembered in composition, so the scroll position
     * lasts as long as this instance does, even when Screen leaves composition.
     */
    private val listState = LazyListState()

    /**
     * Placeholder with id 0 and empty strings until setArgs replaces it; onOpening subscribes by
     * task.id, so opening without setArgs would query id 0.
     */
    internal var task: UserTask = UserTask(0, "", "")
    /**
     * Compose state, so repository emissions written here recompose the app bar.
     */
    private var title by mutableStateOf("")
    /**
     * Replaced wholesale by each emission of the items flow; rows are keyed by item id, so
     * unchanged rows keep their state.
     */
    private var items by mutableStateOf<List<UserTask.Item>>(listOf())
    /**
     * Ids of items checked on the remote side; stays empty until a remote fetch returns, and is
     * never fetched for tasks without a remote tag.
     */
    internal var itemsStatus by mutableStateOf<Set<Long>>(setOf())

    override fun setArgs(args: ScreenArgs) {
        // Any other ScreenArgs type throws ClassCastException here.
        val taskArgs = args as TaskDetailsScreenArgs
        task = taskArgs.task
        // Seeding the title now lets the app bar show the name before the repository's first
        // emission.
        title = taskArgs.task.name
    }

    override fun onOpening() {

        // Every emission replaces both title and task, so edits saved elsewhere appear here, and
        // later actions (delete, share, edit) use the latest copy.
        tasksRepository.getTask(task.id)
            .onEach {
                title = it.name
                task = it
            }
            .launchIn(screenScope)

        // The id is read once, when subscribing; if task later changed to another id, this flow
        // would keep following the old one.
        tasksRepository.getTaskItems(task.id)
            .onEach { items = it }
            .launchIn(screenScope)

        // Runs on opening and again from the resume effect in Screen.
        updateFromRemote()
    }

    private fun updateFromRemote() {
        // An empty remoteTag marks a task with nothing remote to fetch, so no request is made and
        // itemsStatus keeps its current value.
        if (task.remoteTag.isNotEmpty()) {
            // Each call starts its own coroutine; if two overlap, whichever finishes last decides
            // itemsStatus.
            screenScope.launch {
                itemsStatus = itemsStatusUseCase.getRemoteCheckedItems(task.remoteTag)
            }
        }
    }

    internal var resetDismiss by mutableStateOf(false) // see onUserReturned

    override fun onUserReturned() {
        // the value does not matter: each row's swipe state resets when it changes (TaskItemContent)
        resetDismiss = !resetDismiss
    }

    fun deleteItem(item: UserTask.Item) {
        // Replaced UI on it's own
        screenScope.launch {
            // No local list edit is needed: the repository's items flow emits the shorter list and
            // the row disappears.
            tasksRepository.deleteTaskItem(item.id)
        }
    }

    private fun deleteTask() {
        // Dispatched, not immediate: the dialog's Ok calls this before closing itself, and a delete
        // that finished without suspending would exit while the dialog is on top, closing only it.
        screenScope.launch(Dispatchers.Main) {
            tasksRepository.deleteTask(task.id)
            // Exit happens only after the repository delete has finished, inside the same
            // coroutine.
            router.exit(true)
        }
    }

    private fun shareTask() {
        // Shares the latest task copy with the list currently shown, not a fresh query.
        router.navigate(ShareTaskScreen.Args(task, items))
    }

    @Composable
    override fun Screen() {
        // Created once per composition of Screen and handed to every row, so all rows draw from
        // one transition instead of each starting its own.
        val infiniteTransition = rememberInfiniteTransition(label = "")

        // With a Unit key the body runs on every ON_RESUME, refreshing remote status when the user
        // comes back; onPauseOrDispose is required by the API and has nothing to release here.
        LifecycleResumeEffect(Unit) {
            updateFromRemote()
            onPauseOrDispose { }
        }

        ScreenContent(
            modifier = Modifier.systemBarsPadding(),
            appBar = {
                AppBar(
                    navigationIcon = {
                        IconButton(onClick = { router.exit() }, content = taskDetailsBackIcon)
                    },
                    actions = {
                        IconButton({ router.navigate(AddEditTaskScreenArgs(task)) }, content = taskDetailsEditIcon)
                    },
                    title = {
                        Text(
                            title,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleLarge,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    },
                )
            },
        ) {
            // The header holds the action row; the item list below is the collapsible content.
            CollapsableHeader(
                behaviour = HeaderBehaviour.Overlap,
                modifier = Modifier.fillMaxSize(),
                header = {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        color = MaterialTheme.colorScheme.surfaceContainer,
                        shape = MaterialTheme.shapes.large,
                    ) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Deleting needs confirmation: deleteTask runs only from the dialog's
                            // onConfirm, and the question is marked dangerous.
                            IconButton(
                                onClick = {
                                    router.question(
                                        resourceProvider.deleteQuestionOf(task.name),
                                        onConfirm = { deleteTask() },
                                        isDangerous = true,
                                    )
                                },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error
                                ),
                                content = taskDetailsDeleteIcon,
                            )
                            IconButton(
                                onClick = {
                                    shareTask()
                                },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = MaterialTheme.colorScheme.primary
                                ),
                                content = shareIcon,
                            )
                            // Only the task id is passed, so the add screen attaches the new item
                            // to this task.
                            IconButton(
                                onClick = { router.navigate(AddEditTaskItemScreenArgs(task.id)) },
                                colors = IconButtonDefaults.iconButtonColors(
                                    contentColor = MaterialTheme.colorScheme.onSurface
                                ),
                                content = taskDetailsAddIcon,
                            )
                        }
                    }
                },
            ) {
                // Read once here and passed to every row.
                val backgroundColor = MaterialTheme.colorScheme.surfaceContainerLow
                val shape = MaterialTheme.shapes.large
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                ) {
                    LazyColumn(
                        Modifier.matchParentSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            end = 16.dp,
                            top = 12.dp,
                            bottom = with(LocalDensity.current) {
                                // The navigation bar inset arrives in pixels and is converted to
                                // dp, then 16dp is added; for example 63px at density 2.625 gives
                                // 24dp, so the last row ends 40dp above the bottom edge and is not
                                // hidden by the bar.
                                WindowInsets.navigationBars.getBottom(this).toDp()
                            } + 16.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keys by item id so rows keep their own state across reorders and
                        // removals; LazyColumn throws if two items share an id.
                        items(items, { it.id }) { item ->
                            TaskItemContent(
                                item = item,
                                items = items,
                                screen = this@TaskDetailsScreen,
                                shape = shape,
                                infiniteTransition = infiniteTransition
                            )
                        }
                    }
                }
            }
        }
    }

    fun openMoveTask(item: UserTask.Item) {
        // Passes the current task id with the item, so the move screen knows the source task.
        router.navigate(MoveTaskItemScreen.Args(item, task.id))
    }
}

/**
 * Back arrow icon.
 */
internal val taskDetailsBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

/**
 * Edit icon.
 */
internal val taskDetailsEditIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null)
}

/**
 * Edit icon tinted with the primary color.
 */
internal val editIconTinted: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null, tint = MaterialTheme.colorScheme.primary)
}

/**
 * Delete icon.
 */
internal val taskDetailsDeleteIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Delete, null)
}

/**
 * Share icon.
 */
internal val shareIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Share, null)
}

/**
 * Add icon.
 */
internal val taskDetailsAddIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Add, null)
}
