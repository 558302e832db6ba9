/*
 * Shows one compromiso's fields, two action buttons and the aportaciones it produced, and reloads
 * all of it after each action. A LaunchedEffect keyed on compromisoId and refreshKey fetches the
 * compromiso map and its aportaciones together. action() runs a suspend call on the IO dispatcher,
 * shows a toast and bumps refreshKey, which restarts that effect. The single "Resumen" tab ignores
 * the arguments DepartmentDetailScreen passes to its content.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import art.abior.android.data.model.AportacionDto
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.recordFields
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A compromiso de aportación: its fields, "Generar cuota ahora" (a new aportación now) and "Pausar",
 * and the aportaciones it generated, each opening through [onAportacionClick].
 */
@Composable
fun CompromisoDetailScreen(
    compromisoId: String,
    onBack: () -> Unit,
    onEdit: () -> Unit = {},
    onAportacionClick: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumping this counter is the only way to force a reload; it starts at 0 and only action()
    // increments it.
    var refreshKey by remember { mutableIntStateOf(0) }
    var compromiso by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    var aportaciones by remember { mutableStateOf<List<AportacionDto>>(emptyList()) }
    LaunchedEffect(compromisoId, refreshKey) {
        runCatching {
            // Both responses come back as a pair and are checked separately below. A failed
            // response leaves its piece of state as it was, and an exception is swallowed by
            // runCatching, which leaves both unchanged.
            val (comp, aps) = withContext(Dispatchers.IO) { loadCompromisoWithAportaciones(compromisoId, "no-cache") }
            if (comp.isSuccessful) compromiso = comp.body().orEmpty()
            if (aps.isSuccessful) aportaciones = aps.body()?.results.orEmpty()
        }
    }
    /** Runs one of the compromiso's actions, reports it and reloads. */
    fun action(done: String, run: suspend (String) -> Boolean) = scope.launch {
        // Any exception, including one from run, counts as false, so the toast says "Error"; the
        // list is reloaded either way.
        val ok = runCatching { withContext(Dispatchers.IO) { run(compromisoId) } }.getOrDefault(false)
        Toast.makeText(context, if (ok) done else "Error", Toast.LENGTH_SHORT).show()
        refreshKey++
    }
    DepartmentDetailScreen("compromiso", compromisoId, compromiso["alias"] as? String ?: "", listOf("Resumen" to emptyList()), onBack, onEdit) { _, _ ->
        ScrollingTab {
            DetailFieldsCard(recordFields(compromiso))
            Spacer(Modifier.height(8.dp))
            Row {
                Button(onClick = { action("Cuota generada") { generarCuotaAhoraAction(it) } }) { Text("Generar cuota ahora") }
                Spacer(Modifier.width(8.dp))
                // Pausar is hidden once estado is "pausado"; any other value, including a missing
                // one, shows it.
                if (compromiso["estado"] != "pausado") OutlinedButton(onClick = { action("Compromiso pausado") { pausarCompromisoAction(it) } }) { Text("Pausar") }
            }
            aportaciones.forEach { ap ->
                Row(Modifier.fillMaxWidth().clickable(onClick = CompromisoDetailAportacionClick(onAportacionClick, ap.id))) {
                    // Null fields fall back so every row renders: a null accionesEmitidas counts
                    // as false, the label tries descripcion, then folio, then "", and a missing
                    // monto shows as 0.0.
                    CompromisoDetailRowContent(ap.accionesEmitidas == true, ap.descripcion ?: ap.folio ?: "", ap.fecha.orEmpty(), ap.monto ?: 0.0)
                }
            }
        }
    }
}
