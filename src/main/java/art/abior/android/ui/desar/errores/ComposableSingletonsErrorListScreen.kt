/*
 * Provides a white add icon, described as "Catalogar error", for use on the error list screen.
 */
package art.abior.android.ui.desar.errores

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun CatalogarErrorIcon() {
    Icon(
        Icons.Outlined.Add,
        contentDescription = "Catalogar error",
        tint = Color.White,
    )
}
