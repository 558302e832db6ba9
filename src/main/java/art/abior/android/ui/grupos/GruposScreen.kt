/*
 * Lists the user's groups as id and alias pairs and opens one on tap. The list reloads whenever
 * refreshKey changes and asks the server to skip caches. It stays null until the first load
 * finishes, so the "Crear Grupo" button appears only once a load has returned no groups.
 */
package art.abior.android.ui.grupos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.AliasRows
import art.abior.android.ui.theme.Abior

/** The drawer's Grupos: the user's groups; a tap opens one; with none, "Crear Grupo". */
@Composable
fun GruposScreen(onLogoClick: () -> Unit = {}, onGrupoClick: (String) -> Unit = {}, onCreate: () -> Unit = {}, refreshKey: Int = 0) {
    // Null means the list has not loaded yet, which is different from an empty result.
    var grupos by remember { mutableStateOf<List<Pair<String, String>>?>(null) }
    LaunchedEffect(refreshKey) {
        // A failed request gives an empty list, so the create button also appears after a network
        // error.
        grupos = runCatching { ApiClient.api.getGrupos(cacheControl = "no-cache").body() }.getOrNull().orEmpty().map { it.id to it.alias }
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick)
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            ComposableSingletonsGruposScreen.groupsTitleText(this)
            IconButton(onClick = onCreate) { ComposableSingletonsGruposScreen.createGroupIcon() }
        }
        // The comparison with true keeps the button hidden while the list is still null.
        if (grupos?.isEmpty() == true) {
            Button(onClick = onCreate, Modifier.padding(20.dp), colors = ButtonDefaults.buttonColors(containerColor = ColorGrupos)) {
                ComposableSingletonsGruposScreen.createGroupButtonContent(this)
            }
        }
        // Gets an empty list while loading, so no rows are drawn until the data arrives.
        AliasRows(grupos.orEmpty(), onGrupoClick)
    }
}
