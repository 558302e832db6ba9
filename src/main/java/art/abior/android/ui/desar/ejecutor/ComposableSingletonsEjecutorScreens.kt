/*
 * Small composables for the executor screens: two back-arrow icons tinted with the theme's primary
 * text colour, and two RowScope contents, each an icon, an 8 dp gap and a label.
 */
package art.abior.android.ui.desar.ejecutor

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

@Composable
internal fun ArrowBackIcon() {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "Atras",
        tint = Abior.textPrimary,
    )
}


/**
 * Same icon, description and tint as ArrowBackIcon, kept as a separate function.
 */
@Composable
internal fun ArrowBackIconNav() {
    Icon(

        Icons.AutoMirrored.Filled.ArrowBack,
        "Atras",
        tint = Abior.textPrimary
    )
}


/**
 * As a RowScope extension it can only be called inside a Row-like content slot. The icon has no
 * description because the text beside it names the action.
 */
@Composable
internal fun androidx.compose.foundation.layout.RowScope.ForceRunButtonContent() {
    Icon(Icons.Outlined.Bolt, null)
    Spacer(Modifier.width(8.dp))
    Text("Forzar ejecucion ahora")
}


@Composable
internal fun androidx.compose.foundation.layout.RowScope.CancelButtonContent() {
    Icon(Icons.Outlined.Cancel, null)
    Spacer(Modifier.width(8.dp))
    Text("Cancelar")
}
