package art.abior.android.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import art.abior.android.ui.shared.AbiorSearchBar

object TasksScreenKt {

  /**
   * Stored once so every top bar reuses the same lambda instance.
   */
  val topBarSearchBarLambda: @Composable RowScope.() -> Unit = {
    AbiorSearchBar()
  }
}
