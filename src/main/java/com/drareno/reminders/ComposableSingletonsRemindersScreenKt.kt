package com.drareno.reminders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the reminders list screen.
 */
   /**
    * AutoMirrored flips the arrow in right-to-left layouts. A null contentDescription leaves the
    * icon unlabeled for accessibility services.
    */
   internal val remindersBackIcon: @Composable () -> Unit = {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
   }

   internal val remindersAddIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Add, contentDescription = null)
   }

   /**
    * titleLarge is read from the current MaterialTheme, so the title follows any typography
    * override.
    */
   internal val remindersTitleText: @Composable () -> Unit = {
      Text(
         stringResource(R.string.reminders_title),
         style = MaterialTheme.typography.titleLarge
      )
   }

   /**
    * Permission action labels are text-only button content.
    */
   internal val requestNotificationLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_permissions_action_request_notification))
   }

   internal val openNotificationSettingsLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_permissions_action_open_notifications_settings))
   }

   internal val openExactAlarmSettingsLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_permissions_action_open_exact_alarm_settings))
   }

   /**
    * Icon comes before text in the row. The 8.dp end padding is the only gap between them, because
    * a Row adds no spacing by default.
    */
   internal val addReminderLabel: @Composable RowScope.() -> Unit = {
      Icon(
         Icons.Default.Add,
         contentDescription = null,
         modifier = Modifier.padding(end = 8.dp)
      )
      Text(
         stringResource(R.string.reminders_add),
         style = MaterialTheme.typography.labelLarge
      )
   }

   internal val remindersEditIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Edit, contentDescription = null)
   }

   internal val remindersDeleteIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Delete, contentDescription = null)
   }
