/*
 * Small composables that each draw one fixed Spanish label or icon, so a caller can pass them as
 * slot content instead of building text inline.
 */
package art.abior.android.ui.desar.consumo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

// Fixed slot contents of ConsumosSection and its add dialog.

@Composable
internal fun AddLabel() { Text("Agregar") }

@Composable
internal fun DeleteIcon() {
    // Drawn at a fixed 16 dp and tinted with the theme's danger accent; the content description is
    // what screen readers announce.
    Icon(Icons.Outlined.Delete, contentDescription = "Eliminar", modifier = Modifier.size(16.dp), tint = Abior.accentDanger)
}

@Composable
internal fun CantidadMaxLabel() { Text("Cantidad máxima") }

@Composable
internal fun UnidadLabel() { Text("Unidad") }

@Composable
internal fun AliasLabel() { Text("Alias (opcional)") }

@Composable
internal fun CancelLabel() { Text("Cancelar") }

/**
 * Draws the same word as AddLabel but is a separate composable, so changing one label leaves the
 * other as it is.
 */
@Composable
internal fun ConfirmLabel() { Text("Agregar") }
