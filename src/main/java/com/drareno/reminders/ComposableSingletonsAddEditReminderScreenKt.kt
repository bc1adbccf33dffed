package com.drareno.reminders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Shared composable lambdas used by the add/edit reminder screen.
 */
   /**
    * Button content with a RowScope receiver. The label is looked up from resources at
    * composition, so it follows the current locale.
    */
   internal val saveReminderLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_save))
   }

   internal val cancelReminderLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }

   internal val saveReminderLabelAlt: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_save))
   }

   internal val cancelReminderLabelAlt: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }

   /**
    * maxLines = 1 keeps this option label on one line; longer translations are clipped instead of
    * wrapping.
    */
   internal val oneTimeChipLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.reminders_one_time), maxLines = 1)
   }

   internal val repeatChipLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.reminders_repeat), maxLines = 1)
   }

   internal val dismissPickerLabel: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }
