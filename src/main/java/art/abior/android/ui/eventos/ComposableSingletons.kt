/*
 * Provides prebuilt composable lambdas: a back arrow, a vertical more-options icon, and add-button
 * row content made of a small icon, a spacer and a label. Each is created once as an object
 * property, so every use shares the same lambda instance.
 */
package art.abior.android.ui.eventos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

// Contenidos fijos de la pantalla de detalle de evento
internal object ComposableSingletons {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and the content description gives
     * screen readers a label.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Atras",
            tint = Abior.textPrimary,
        )
    }

    /**
     * Unlike the add button's icon, this one keeps a content description because no visible text
     * accompanies it.
     */
    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.MoreVert,
            contentDescription = "Mas opciones",
            tint = Abior.textPrimary,
        )
    }

    // Contenido del botón para agregar
    val addButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Agregar")
    }
}
