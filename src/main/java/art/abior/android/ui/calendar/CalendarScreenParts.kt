/*
 * Provides small composables for the calendar screen: an empty extra slot for its top bar row, and
 * left and right arrow icons labelled from string resources and tinted with the theme's secondary
 * text color.
 */
package art.abior.android.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import art.abior.android.R
import art.abior.android.ui.theme.Abior

@Composable
internal fun RowScope.CalendarTopBarExtra() = Unit

@Composable
internal fun PreviousMonthIcon() {
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        stringResource(R.string.cd_previous),
        tint = Abior.textSecondary,
    )
}

@Composable
internal fun NextMonthIcon() {
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowRight,
        stringResource(R.string.cd_next),
        tint = Abior.textSecondary,
    )
}
