/*
 * Enumerates six tabs, each pairing an outlined Material icon with a string resource for its
 * label; declaration order sets each ordinal and the order in which entries lists them.
 */
package art.abior.android.ui.main

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.ui.graphics.vector.ImageVector

import art.abior.android.R

enum class BottomTab(val icon: ImageVector, @StringRes val labelRes: Int) {
    Create(Icons.Outlined.Description, R.string.tab_create),
    Tasks(Icons.Outlined.Checklist, R.string.tab_tasks),
    /**
     * Uses the auto-mirrored chat icon so it flips in right-to-left layouts, and takes its label
     * from tab_chat rather than a resource named after the constant.
     */
    Conversations(Icons.AutoMirrored.Outlined.Chat, R.string.tab_chat),
    Favorites(Icons.Outlined.StarBorder, R.string.tab_favorites),
    Calendar(Icons.Outlined.CalendarMonth, R.string.tab_calendar),
    Social(Icons.Outlined.ViewModule, R.string.tab_social),
}
