package art.abior.android.ui.gafetes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import art.abior.android.ui.shared.AbiorSearchBar

// Content of the GafetesScreen top bar: the search bar
internal val lambda2141401867: @Composable RowScope.() -> Unit = {
    AbiorSearchBar()
}
