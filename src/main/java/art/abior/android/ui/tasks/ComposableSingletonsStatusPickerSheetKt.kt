/*
 * Provides an empty content lambda and a bold title text at 17 sp for a status picker sheet. Both
 * are built once and shared through this object.
 */
package art.abior.android.ui.tasks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

object ComposableSingletonsStatusPickerSheetKt {

    /**
     * Emits nothing when invoked.
     */
    val emptyContent: @Composable () -> Unit = {
    }

    val changeStatusTitle: @Composable () -> Unit = { Text("Cambiar status", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
}
