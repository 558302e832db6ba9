/*
 * Lists the user's emprendimientos by alias under a top bar with search, with a "+" for creating
 * one. The list is fetched once when the screen enters composition; taps and creation are handed
 * to the caller's callbacks.
 */
package art.abior.android.ui.emprendimientos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.AliasRows
import art.abior.android.ui.shared.ListTitle
import art.abior.android.ui.theme.Abior

/** The drawer's Emprendimientos: the user's emprendimientos; a tap opens one. */
@Composable
fun EmprendimientosScreen(onLogoClick: () -> Unit = {}, onEmprendimientoClick: (String) -> Unit = {}, onCreate: () -> Unit = {}) {
    // Each pair is an emprendimiento's id and alias, in the order the API returns them.
    var emprendimientos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this fetch runs once per entry into composition. An exception or a
        // null body leaves the list empty.
        emprendimientos = runCatching { ApiClient.api.getEmprendimientos().body() }.getOrNull().orEmpty().map { it.id to it.alias }
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick, content = emprendimientosSearchBarLambda)
        ListTitle("Emprendimientos") {
            // "+" only calls onCreate; this screen never refetches the list afterwards.
            IconButton(onClick = onCreate) { Icon(Icons.Outlined.Add, "Nuevo emprendimiento", tint = Abior.accentPrimary) }
        }
        // Rows are drawn from the id/alias pairs, and the click callback is passed through
        // unchanged.
        AliasRows(emprendimientos, onEmprendimientoClick)
    }
}
