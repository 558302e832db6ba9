/*
 * Defines two composable lambdas for a RowScope slot such as a button's content. One shows a 22dp
 * fingerprint icon, an 8dp gap and a semibold 16sp "Desbloquear" label. The other shows a 14sp
 * "Usar contraseña" label in the theme's muted text color.
 */
package art.abior.android.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

/**
 * Both values live on an object, so each lambda is created once and the same instance is reused.
 */
internal object ComposableSingletonsAppNavigationKt {

    /** Contenido del botón de desbloqueo con huella. */
    val unlockButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.Fingerprint,
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Desbloquear",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /** Contenido del botón para entrar con contraseña. */
    val usePasswordButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Usar contraseña",
            color = Abior.textMuted,
            fontSize = 14.sp
        )
    }
}
