/*
 * Provides back-arrow and overflow-menu icons as composable lambdas in a singleton, reused
 * unchanged on every composition.
 */
package art.abior.android.ui.inversiones

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import art.abior.android.ui.theme.Abior

object CompromisoDetailScreenComposableSingletons {
  val backIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint =
        Abior.textPrimary)
  }

  /**
   * Vertical three-dot icon; its content description is what screen readers announce, as the glyph
   * has no text.
   */
  val menuIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "Menu", tint =
        Abior.textPrimary)
  }
}
