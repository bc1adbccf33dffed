package com.drareno.reminders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Shared composable lambdas used by the add/edit reminder screen.
 */
internal object `ComposableSingletons$AddEditReminderScreenKt` {
   /**
    * Button content with a RowScope receiver. The label is looked up from resources at
    * composition, so it follows the current locale.
    */
   internal val `lambda$_559922977`: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_save))
   }

   internal val `lambda$_221635427`: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }

   internal val `lambda$_739110532`: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_save))
   }

   internal val `lambda$_895091074`: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }

   /**
    * maxLines = 1 keeps this option label on one line; longer translations are clipped instead of
    * wrapping.
    */
   internal val `lambda$_1624695524`: @Composable () -> Unit = {
      Text(stringResource(R.string.reminders_one_time), maxLines = 1)
   }

   internal val `lambda$_1844004027`: @Composable () -> Unit = {
      Text(stringResource(R.string.reminders_repeat), maxLines = 1)
   }

   internal val `lambda$1941323553`: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.reminders_cancel))
   }
}
