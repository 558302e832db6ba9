/*
 * Suspends until the given Material 3 drawer finishes opening.
 */
package art.abior.android.ui.main

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) { drawerState.open() }
