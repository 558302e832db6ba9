/*
 * Supplies a shared RowScope composable that shows the search bar with no arguments.
 */
package art.abior.android.ui.emprendimientos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import art.abior.android.ui.shared.AbiorSearchBar

/**
 * Top-level, so every use shares one lambda instance.
 */
internal val emprendimientosSearchBarLambda: @Composable RowScope.() -> Unit = {
    AbiorSearchBar()
}
