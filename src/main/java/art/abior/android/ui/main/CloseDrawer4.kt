/*
 * Closes the given drawer, suspending the caller until the animation ends.
 */
package art.abior.android.ui.main

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer4(drawerState: DrawerState) {
    drawerState.close()
}
