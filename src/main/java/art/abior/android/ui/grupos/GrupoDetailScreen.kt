/*
 * Shows one group under four tabs: its summary, its members, its plans and its chat rooms. The
 * group and its members load in separate effects. Only the member load is keyed on invitedKey, so
 * a finished invite refreshes the member list without refetching the group. The selected tab is
 * saved as the enum entry's name, and the Chat tab finds rooms whose name equals the group's
 * alias.
 */
package art.abior.android.ui.grupos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GrupoDto
import art.abior.android.data.model.MiembroGrupoDto
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.InviteDialog
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.ParentRecordsTab
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

/**
 * A grupo: Resumen (its description and privacy), Miembros (its members, "Invitar"), Desarrollo
 * (its plans, "Nuevo plan" — [onCreatePlan]) and Chat (its conversations).
 */
@Composable
fun GrupoDetailScreen(grupoId: String, onBack: () -> Unit, onEdit: () -> Unit = {}, onCreatePlan: () -> Unit = {}) {
    // The app-wide open callback, called here as open("chat", id) to jump to a room.
    val open = LocalOnSearchResultClick.current
    var grupo by remember { mutableStateOf<GrupoDto?>(null) }
    var miembros by remember { mutableStateOf<List<MiembroGrupoDto>>(emptyList()) }
    // Used only as an effect key. The invite dialog bumps it after a successful invite.
    var invitedKey by remember { mutableIntStateOf(0) }
    var inviting by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    // The tab is stored as the enum name String so that rememberSaveable can keep it.
    // GrupoTab.valueOf below turns it back into an entry, so it must always hold an existing
    // entry's name.
    var tab by rememberSaveable { mutableStateOf(GrupoTab.Resumen.name) }
    // A failed request leaves grupo null. The title then shows as blank, and the Resumen tab falls
    // back to the size of the member list.
    LaunchedEffect(grupoId) { grupo = runCatching { ApiClient.api.getGrupo(grupoId).body() }.getOrNull() }
    LaunchedEffect(grupoId, invitedKey) {
        // A failed request or a missing body gives an empty member list.
        miembros = runCatching { ApiClient.api.getMiembrosGrupo(grupoId).body()?.results }.getOrNull().orEmpty()
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ComposableSingletonsGrupoDetailScreen.backArrowIcon() }
            Text(grupo?.alias.orEmpty(), Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp)
            Box {
                IconButton(onClick = { menuExpanded = true }) { ComposableSingletonsGrupoDetailScreen.moreOptionsIcon() }
                // The menu acts on this record under the type "grupo", labelled with the alias, or
                // with an empty label before the group loads.
                DetailOptionsMenu(menuExpanded, { menuExpanded = false },
                    defaultDetailMenuActions(grupoId, "grupo", grupo?.alias.orEmpty(), onEdit = onEdit))
            }
        }
        // Each tab is keyed by its enum name and shown with its label.
        AbiorTabRow(GrupoTab.entries.map { it.name to it.label }, tab, { tab = it })
        when (GrupoTab.valueOf(tab)) {
            GrupoTab.Resumen -> ScrollingTab {
                grupo?.desc?.takeIf { it.isNotBlank() }?.let { Text(it, color = Abior.textPrimary, fontSize = 14.sp) }
                // The server's count comes first. For example, with miembrosCount null and three
                // members loaded, this shows "3 miembros".
                Text("${grupo?.miembrosCount ?: miembros.size} miembros", Modifier.padding(vertical = 8.dp), color = Abior.textMuted, fontSize = 13.sp)
                Surface(color = Abior.bgElevated, modifier = Modifier.fillMaxWidth()) {
                    Column(content = ComposableSingletonsGrupoDetailScreen.groupPrivacyNoticeContent)
                }
            }
            GrupoTab.Miembros -> ScrollingTab {
                Button(onClick = { inviting = true }, colors = ButtonDefaults.buttonColors(containerColor = ColorGrupos),
                    content = ComposableSingletonsGrupoDetailScreen.inviteButtonContent)
                miembros.forEach { m ->
                    Text("${m.displayName} · ${m.rolDisplay}", Modifier.padding(vertical = 10.dp), color = Abior.textPrimary, fontSize = 15.sp)
                }
            }
            GrupoTab.Desarrollo -> Column {
                Button(onClick = onCreatePlan, Modifier.padding(horizontal = 16.dp), colors = ButtonDefaults.buttonColors(containerColor = ColorGrupos),
                    content = ComposableSingletonsGrupoDetailScreen.newPlanButtonContent)
                Spacer(Modifier.height(4.dp))
                // Lists the plan records whose parent is this grupo.
                ParentRecordsTab("plan", "grupo", grupoId)
            }
            GrupoTab.Chat -> ScrollingTab {
                // Remembered inside this tab's branch, so the list is dropped when another tab is
                // selected and fetched again on return.
                var rooms by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                // Also keyed on the alias. The run before the group loads compares room names
                // against null, and the effect runs again once the real alias arrives.
                LaunchedEffect(grupoId, grupo?.alias) {
                    rooms = runCatching { ApiClient.api.getRooms().body() }.getOrNull().orEmpty()
                        .filter { it.name == grupo?.alias }.map { it.id to it.name }
                }
                rooms.forEach { (id, name) ->
                    Button(onClick = { open("chat", id) }, colors = ButtonDefaults.buttonColors(containerColor = ColorGrupos)) { Text(name) }
                }
            }
        }
    }
    // Drawn after the Column so that it appears above the whole screen. A finished invite closes
    // it and bumps invitedKey.
    if (inviting) InviteDialog(grupoId = grupoId, onDismiss = { inviting = false }, onInvited = { inviting = false; invitedKey++ })
}
