package art.abior.android.ui.gafetes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import art.abior.android.ui.shared.AbiorSearchBar

// Content of the GafetesScreen top bar: the search bar
internal val searchBarContent: @Composable RowScope.() -> Unit = {
    AbiorSearchBar()
}
