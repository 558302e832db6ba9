/*
 * Closes a Material 3 drawer, suspending until its close animation ends.
 */
package art.abior.android.ui.main

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer3(drawerState: DrawerState) {
    drawerState.close()
}
