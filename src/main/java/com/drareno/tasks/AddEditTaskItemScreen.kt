/*
 * Shows a dialog screen that creates a new task item or edits an existing one. setArgs has to run
 * before the screen is shown: it sets the owning taskId and, when an item is passed, fills the
 * form and switches to edit mode. The form fields are Compose state, so typing and picking a color
 * recompose the form directly. The keyboard Done action and the confirm button both go through
 * onDoneAction, which ignores blank names and calls the repository's add or update in screenScope,
 * then closes through router.exit.
 */
package com.drareno.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.drareno.tasks.data.ColorMark
import com.drareno.tasks.data.TasksRepository
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.BottomSheetTitle
import com.drareno.uikit.controls.EditField
import com.drareno.uikit.controls.OverlapTopDialogScreen

import kotlinx.coroutines.launch

class AddEditTaskItemScreen(
    private val tasksRepository: TasksRepository,
) : OverlapTopDialogScreen() {
    /**
     * Stays 0 for a new item and is passed to addItem as is; only setArgs with an item changes it.
     * This field and taskId are plain fields rather than state because no composable reads them.
     */
    private var itemId = 0L
    private var taskId = 0L
    private var name by mutableStateOf("")
    private var description by mutableStateOf("")
    private var colorMark: ColorMark by mutableStateOf(ColorMark.None)
    /**
     * Chooses the title, the confirm button label and whether onDoneAction updates or adds.
     */
    private var isEditing by mutableStateOf(false)

    /**
     * The name requester is attached through a modifier and the description requester through
     * EditField's focusRequester parameter, so ImeAction.Next on the name field can move focus to
     * the description field.
     */
    private val nameFocusRequester = FocusRequester()
    private val descriptionFocusRequester = FocusRequester()

    override fun setArgs(args: ScreenArgs) {
        // The cast is unchecked, so passing any other ScreenArgs type throws ClassCastException
        // here.
        val screenArgs = args as AddEditTaskItemScreenArgs
        taskId = screenArgs.taskId
        // With a null item the screen is in add mode and the fields keep whatever values they
        // already hold.
        isEditing = screenArgs.item != null
        screenArgs.item?.let { item ->
            itemId = item.id
            name = item.name
            description = item.description
            colorMark = item.colorMark
        }
    }

    private fun addItem() {
        // router.exit runs only after the repository call returns without throwing; on any
        // Throwable the stack trace is printed and the screen stays open with its input intact, so
        // the user can try again.
        screenScope.launch {
            try {
                tasksRepository.addItem(
                    itemId,
                    taskId,
                    name,
                    description,
                    colorMark,
                )
                router.exit()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun updateItem() {
        // Same flow as addItem but with updateItem, using the itemId taken from the edited item.
        screenScope.launch {
            try {
                tasksRepository.updateItem(
                    itemId,
                    taskId,
                    name,
                    description,
                    colorMark,
                )
                router.exit()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun onDoneAction() {
        // For example, "   " does nothing here. This repeats the confirm button's enabled check,
        // which is needed because the keyboard Done action on the description field has no such
        // guard.
        if (name.isBlank()) return
        if (isEditing) {
            updateItem()
        } else {
            addItem()
        }
    }

    @Composable
    override fun View() {
        super.View()
        // The Unit key makes this run once when View enters composition. super.View composes the
        // content first, so the name field's requester is already attached when focus is
        // requested.
        LaunchedEffect(Unit) {
            nameFocusRequester.requestFocus()
        }
    }

    @Composable
    override fun Content(scope: ColumnScope) = with(scope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val title = if (isEditing) {
                stringResource(R.string.tasks_item_edit)
            } else {
                stringResource(R.string.tasks_item_new)
            }
            // The close action leaves without saving anything.
            BottomSheetTitle(text = title) { router.exit() }
            EditField(
                modifier = Modifier
                    .focusRequester(nameFocusRequester)
                    .fillMaxWidth(),
                label = stringResource(R.string.tasks_item_name),
                hint = stringResource(R.string.tasks_itme_name_example),
                value = name,
                onValueChange = { name = it },
                singleLine = true,
                minLines = 1,
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(
                    onNext = { descriptionFocusRequester.requestFocus() },
                ),
            )
            EditField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.tasks_item_description),
                hint = stringResource(R.string.tasks_item_description_example),
                value = description,
                onValueChange = { description = it },
                singleLine = false,
                minLines = 2,
                focusRequester = descriptionFocusRequester,
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onDoneAction() },
                ),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.tasks_item_color_label),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Draws one circle per ColorMark entry in declaration order. Modifier order
                    // matters here: the border is drawn on the full 28dp box, then padding insets
                    // the fill. A selected mark gets a 3dp primary border and a 22dp fill (28 −
                    // 2×3); the others get a 1dp outline and a 26dp fill. Clicking a circle sets
                    // colorMark, which recomposes every circle with the new selection.
                    ColorMark.entries.forEach { mark ->
                        val selected = colorMark == mark
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .border(
                                    width = if (selected) 3.dp else 1.dp,
                                    color = if (selected) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.outline
                                    },
                                    shape = CircleShape
                                )
                                .padding(if (selected) 3.dp else 1.dp)
                                .background(mark.color, CircleShape)
                                .clip(CircleShape)
                                .clickable { colorMark = mark }
                        )
                    }
                }
            }
        }
    }

    @Composable
    override fun Controls(scope: BoxScope) = with(scope) {
        // Pinned to the bottom of the dialog box; the two equal weights split the width evenly
        // between Cancel and the confirm button.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = { router.exit() },
                modifier = Modifier.weight(1f),
                shape = MaterialTheme.shapes.large,
                content = addEditTaskItemCancelLabel,
            )
            Button(
                onClick = { onDoneAction() },
                modifier = Modifier.weight(1f),
                enabled = name.isNotBlank(),
                shape = MaterialTheme.shapes.large,
            ) {
                Text(
                    text = if (isEditing) {
                        stringResource(R.string.tasks_save)
                    } else {
                        stringResource(R.string.tasks_create)
                    },
                )
            }
        }
    }
}

/**
 * Button label for cancel.
 */
internal val addEditTaskItemCancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.tasks_cancel))
}
