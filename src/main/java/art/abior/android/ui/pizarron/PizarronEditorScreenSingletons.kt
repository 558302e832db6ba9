/*
 * Holds the editor's cancel, clear-all and save icons as composable lambdas tinted from the Abior
 * theme, with Spanish content descriptions for accessibility.
 */
package art.abior.android.ui.pizarron

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

/**
 * Iconos composables del editor de pizarrón.
 */
internal object PizarronEditorScreenSingletons {
    /**
     * Stored as vals, so every use passes the same lambda instance rather than building a new one.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Cancelar", tint = Abior.textPrimary)
    }
    val deleteSweepIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.DeleteSweep,
            contentDescription = "Limpiar todo",
            tint = Abior.textMuted
        )
    }
    val checkIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Check, contentDescription = "Guardar", tint = Abior.accentPrimary)
    }
}
