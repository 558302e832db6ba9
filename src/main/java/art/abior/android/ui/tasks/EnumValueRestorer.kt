/*
 * Maps a saved name back to TareasViewMode; unknown names make valueOf throw.
 */
package art.abior.android.ui.tasks

import art.abior.android.ui.shared.TareasViewMode

internal fun restoreViewMode(value: String): TareasViewMode = TareasViewMode.valueOf(value)
