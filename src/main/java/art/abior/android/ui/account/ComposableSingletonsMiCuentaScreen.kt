/*
 * Groups reusable composable pieces for the account screen: a back arrow, the logout button body,
 * a language heading and an empty slot. Each is a val set once when the object is first used, so
 * every read returns the same lambda instance. The logout content is a RowScope extension, so it
 * can only be invoked inside a row-like scope such as a Material button's content slot. There, the
 * 18 dp icon, an 8 dp spacer and the label lay out left to right.
 */
package art.abior.android.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import art.abior.android.ui.theme.Abior

/**
 * Back arrow icon used by `MiCuentaScreen.kt`.
 */
internal object ComposableSingletonsMiCuentaScreen {
    /**
     * This is the only icon here with a description; the logout icon passes null and leaves its
     * Text label to be announced.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary)
    }

    /**
     * Icon + label of the "Cerrar sesión" button.
     */
    val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ExitToApp, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Cerrar sesión", fontWeight = FontWeight.SemiBold)
    }

    /**
     * Bold "Idioma" heading.
     */
    val languageHeading: @Composable () -> Unit = {
        Text("Idioma", color = Abior.textPrimary, fontWeight = FontWeight.Bold)
    }

    /**
     * Empty slot content.
     */
    val emptySlotContent: @Composable () -> Unit = {}
}
