/*
 * Shows a tappable "new version" banner only when the analytics layer reports an app version that
 * is both valid and available. Otherwise it draws nothing. The version info is fetched once, when
 * the instance is built. Each render checks its flags before drawing. A tap on the banner
 * navigates, through the router taken from the composition, to the version info screen.
 */
package com.drareno.newversion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareno.analytics_api.AnalyticsActions
import com.drareno.newversion_api.NewVersionWidgetActions
import com.drareno.uikit.LocalRouter
import com.drareno.uikit.utils.animation.lookAtMeAnimation

class NewVersionWidgetActionsImpl(
    analyticsActions: AnalyticsActions,
) : NewVersionWidgetActions {
    /**
     * This is read only once per instance, but isValid and isAvailable are checked again on every
     * composition.
     */
    private val info = analyticsActions.getNewAppVersion()

    @Composable
    override fun Render(modifier: Modifier) {
        val router = LocalRouter.current

        // Both flags must be true to draw anything. For example, a version that is valid but not
        // available emits no UI and no click target.
        if (!(info.isValid && info.isAvailable)) {
            return
        }

        Box(
            modifier
                .clickable {
                    // Each tap hands the router a new args object whose screen is
                    // VersionInfoScreen.
                    router.navigate(VersionInfoScreenArgs())
                }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // The icon is pinned to the start edge while the title is centred over the whole box,
            // so the title's position does not shift with the icon.
            Icon(
                painter = painterResource(com.drareno.newversion_api.R.drawable.newversion_new_icon),
                contentDescription = null,
                modifier = Modifier
                    .size(45.dp)
                    .align(Alignment.CenterStart)
                    .lookAtMeAnimation(2000),
                tint = MaterialTheme.colorScheme.primary,
            )
            // The string resource is uppercased at runtime, so the resource text can keep normal
            // casing.
            Text(
                text = stringResource(R.string.newversion_widget_title).uppercase(),
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
