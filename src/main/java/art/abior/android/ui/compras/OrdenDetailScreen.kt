package art.abior.android.ui.compras

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.OrdenLineaDto
import art.abior.android.ui.shared.DepartmentDetailScreen
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.ScrollingTab
import art.abior.android.ui.shared.formatMoney
import art.abior.android.ui.shared.formatNum
import art.abior.android.ui.shared.recordFields
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val ORDEN_TABS = listOf("Resumen", "Líneas", "Órdenes generadas").map { it to emptyList<String>() }

/**
 * An orden de compra: its fields and "Marcar recibida" ([receiveOrden]), its lines (added with
 * [crearOrdenLinea], removed with [deleteOrdenLinea]) and, for a subscription's template, the
 * órdenes its recurrence generated, each opening through [onOrdenClick].
 */
@Composable
fun OrdenDetailScreen(ordenId: String, onBack: () -> Unit, onEdit: () -> Unit = {}, onOrdenClick: (String) -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val refreshKey = remember { mutableStateOf(0) }
    val lineas = remember { mutableStateOf<List<OrdenLineaDto>>(emptyList()) }
    var data by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var generadas by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    LaunchedEffect(ordenId, refreshKey.value) {
        val api = ApiClient.api
        runCatching { withContext(Dispatchers.IO) { ordenRequest(api, ordenId).body() } }.getOrNull()?.let { data = it }
        lineas.value = runCatching { withContext(Dispatchers.IO) { ordenLinasRequest(api, ordenId).body()?.results } }.getOrNull().orEmpty()
        generadas = runCatching { withContext(Dispatchers.IO) { ordenesGeneradasRequest(api, ordenId).body()?.results } }.getOrNull().orEmpty()
    }
    DepartmentDetailScreen("orden", ordenId, data["alias"] as? String ?: "", ORDEN_TABS, onBack, onEdit) { main, _ ->
        when (main) {
            "Resumen" -> ScrollingTab {
                Text(ordenStatusLabel(data["status"] as? String), color = ordenStatusColor(data["status"] as? String), fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                DetailFieldsCard(recordFields(data))
                if (data.isNotEmpty() && data["status"] != "recibida" && data["es_plantilla"] != true) {
                    Button(
                        onClick = { scope.launch { receiveOrden(lineas.value.count { it.articulo != null }, context, ordenId, refreshKey) } },
                        modifier = Modifier.padding(vertical = 12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                    ) { Text("Marcar recibida") }
                }
            }
            "Líneas" -> ScrollingTab {
                lineas.value.forEach { l ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("${l.descripcion.orEmpty()} × ${formatNum(l.cantidad)}", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 14.sp)
                        Text(formatMoney(l.subtotal), color = Abior.accentPrimary, fontSize = 14.sp)
                        IconButton(onClick = { scope.launch { deleteOrdenLinea(l, refreshKey) } }) {
                            Icon(Icons.Outlined.Delete, contentDescription = "Quitar línea", tint = Abior.textMuted)
                        }
                    }
                }
                Text("Total: ${formatMoney(lineas.value.sumOf { it.subtotal })}", Modifier.padding(vertical = 8.dp), color = Abior.textPrimary)
                NuevaLineaLibre { scope.launch { crearOrdenLinea(context, ordenId, null, it.descripcion, it.cantidad, it.costo, lineas, refreshKey) } }
            }
            else -> ScrollingTab {
                if (generadas.isEmpty()) Text("Sin órdenes generadas", Modifier.padding(vertical = 16.dp), color = Abior.textMuted, fontSize = 13.sp)
                generadas.forEach { o -> OrdenCard(o) { onOrdenClick(o.id) }; Spacer(Modifier.height(8.dp)) }
            }
        }
    }
}
