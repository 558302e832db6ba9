/*
 * Keeps a back-arrow icon and an add icon as composable lambdas in a singleton, so every caller
 * reuses the same lambda instances across compositions.
 */
package art.abior.android.ui.inversiones

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import art.abior.android.ui.theme.Abior

object CasoInversionListScreenComposableSingletons {
  val backIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint =
        Abior.textPrimary)
  }

  /**
   * Uses fixed white instead of the theme text colour that the back arrow takes.
   */
  val newCaseIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Outlined.Add, contentDescription = "Nuevo caso", tint =
        Color.White)
  }
}
