/*
 * Renders the reminders entry widget: a padded, centered, bold label. Tapping it asks the router
 * from LocalRouter to open the reminders screen with fresh RemindersScreenArgs. The click lambda
 * is remembered per router, so recompositions reuse it.
 */
package com.drareno.reminders.actions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareno.reminders.R
import com.drareno.reminders.RemindersScreenArgs
import com.drareno.reminders_api.RemindersWidgetActions
import com.drareno.uikit.LocalRouter

class RemindersWidgetActionsImpl : RemindersWidgetActions {
    @Composable
    override fun Render(modifier: Modifier) {
        // Reads the router provided through composition locals at this point in the tree.
        val router = LocalRouter.current
        // Keyed on router, so a different router yields a new lambda; the outer braces are
        // remember's block, and the inner ones are the click handler.
        val navigate = remember(router) { { router.navigate(RemindersScreenArgs()) } }
        Box(
            modifier = modifier
                .clickable(onClick = navigate)
                .padding(8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.reminders_widget_label),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 20.sp,
            )
        }
    }
}
