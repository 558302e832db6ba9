/*
 * Loads the parent's solicitudes into local state, then renders an input and button for creating
 * one, followed by one row per solicitud. A reload counter ties these together: a successful
 * create clears the input and increments the counter, which restarts the loading effect so the new
 * item appears. Each row's pill is given a call to updateSolicitudDesarStatus on the IO
 * dispatcher, converted with toStatusPillError, along with a setter for that row's local status.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SolicitudDesarDto
import art.abior.android.ui.solicitudes.updateSolicitudDesarStatus
import art.abior.android.ui.tasks.ClickableStatusPill
import art.abior.android.ui.tasks.toStatusPillError
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The solicitudes de desarrollo of a parent ([SolicitudesParentType]): each with its status pill
 * (a new status is stored through [updateSolicitudDesarStatus]) and opening its editor, and a
 * quick-create row that files a new one under the parent ([guardarSolicitudDesar]).
 */
@Composable
fun SolicitudesDesarSection(parentType: SolicitudesParentType, parentId: String, emprendimientoId: String? = null) {
    // Row taps call this with the type key "solicituddesar" and the solicitud id.
    val open = LocalOnSearchResultClick.current
    val scope = rememberCoroutineScope()
    var solicitudes by remember { mutableStateOf<List<SolicitudDesarDto>>(emptyList()) }
    var reload by remember { mutableIntStateOf(0) }
    // These are kept as MutableState objects rather than delegated values because
    // guardarSolicitudDesar receives the states themselves.
    val alias = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Keyed on parentId and reload only. Any failure or a missing body gives an empty list, which
    // shows "Sin solicitudes".
    LaunchedEffect(parentId, reload) {
        solicitudes = runCatching {
            withContext(Dispatchers.IO) { getSolicitudesDesarResp(ApiClient.api, parentType, parentId, "no-cache").body()?.results }
        }.getOrNull().orEmpty()
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(alias.value, { alias.value = it }, Modifier.weight(1f), label = { Text("Nueva solicitud") }, singleLine = true)
        // saving is set before the launch, so the button disables at once and a second tap cannot
        // start another create while one is running.
        Button(
            onClick = {
                saving.value = true; error.value = ""
                scope.launch {
                    // The fresh states carry fixed values for the other fields of a quick create
                    // ("", "", "mixto", "android", "media"). The trailing lambda clears the input
                    // and bumps reload.
                    guardarSolicitudDesar(parentType, parentId, emprendimientoId, alias, mutableStateOf(""), mutableStateOf(""),
                        mutableStateOf("mixto"), mutableStateOf("android"), mutableStateOf("media"), saving, error) { alias.value = ""; reload++ }
                }
            },
            enabled = alias.value.isNotBlank() && !saving.value,
            modifier = Modifier.padding(start = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
        ) { Text("Crear") }
    }
    if (error.value.isNotEmpty()) Text(error.value, color = Abior.accentDanger, fontSize = 12.sp)
    if (solicitudes.isEmpty()) Text("Sin solicitudes", Modifier.padding(vertical = 12.dp), color = Abior.textMuted, fontSize = 13.sp)
    // Each row keeps its own copy of the status, keyed by the solicitud id, so a pill change shows
    // without reloading the list.
    solicitudes.forEach { s ->
        var status by remember(s.id) { mutableStateOf(s.status) }
        Row(Modifier.fillMaxWidth().clickable { open("solicituddesar", s.id) }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(s.alias, Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp)
            ClickableStatusPill(status, s.alias, { withContext(Dispatchers.IO) { updateSolicitudDesarStatus(s.id, it) }.toStatusPillError() }, { status = it })
        }
    }
}
