/*
 * Draws a widget showing the tasks title, uppercased, in bold centered text. Tapping it uses the
 * router from the LocalRouter composition local to navigate to the tasks screen with default
 * arguments.
 */
package com.drareno.tasks.actions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drareno.tasks.R
import com.drareno.tasks.TasksScreenArgs
import com.drareno.tasks_api.TasksWidgetActions
import com.drareno.uikit.LocalRouter

class TasksWidgetActionsImpl : TasksWidgetActions {

    @Composable
    override fun Render(modifier: Modifier) {
        val router = LocalRouter.current

        // Because clickable comes before padding, the 8 dp padding lies inside the tap area rather
        // than outside it.
        Box(modifier = modifier
            .clickable { router.navigate(TasksScreenArgs()) }
            .padding(8.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.tasks_tasks_title).uppercase(),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
