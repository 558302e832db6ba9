/*
 * Shows the user's artefactos. It loads id/alias pairs, draws the top bar and a title with an add
 * button, and lists the rows; tapping a row passes its id to onArtefactoClick.
 */
package art.abior.android.ui.artefactos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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

/** The drawer's Artefactos: the user's artefactos; a tap opens one, "Agregar" creates one. */
@Composable
fun ArtefactosScreen(onLogoClick: () -> Unit = {}, onArtefactoClick: (String) -> Unit = {}, onCreate: () -> Unit = {}, refreshKey: Int = 0) {
    var artefactos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    // Changing refreshKey reloads the list, for example after one is created.
    LaunchedEffect(refreshKey) {
        // A thrown request or a null body gives an empty list.
        artefactos = runCatching { ApiClient.api.getArtefactos().body()?.results }.getOrNull().orEmpty().map { it.id to it.alias }
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick, content = ComposableSingletonsArtefactosScreen.searchBarContent)
        ListTitle("Artefactos") { IconButton(onClick = onCreate) { ComposableSingletonsArtefactosScreen.addIcon() } }
        AliasRows(artefactos, onArtefactoClick)
    }
}
