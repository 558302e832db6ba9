/*
 * Groups one operation kind's display texts, icon, API tipo and recurrence permission.
 */
package art.abior.android.ui.finanzas

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OpConfig(
    val title: String, val subtitle: String, val apiTipo: String,
    val icon: ImageVector, val allowRecurrence: Boolean
)
