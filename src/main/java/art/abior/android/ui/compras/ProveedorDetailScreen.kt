package art.abior.android.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope

private enum class ProveedorTab(val label: String) {
    Resumen("Resumen"),
    Ordenes("Órdenes"),
    Suscripciones("Suscripciones"),
    Articulos("Artículos"),
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProveedorDetailScreen(
    proveedorId: String,
    refreshKey: Int = 0,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onOrdenClick: (String) -> Unit = {},
    onCreateOrden: (emprendimientoId: String) -> Unit = {},
    onCreateSuscripcion: (emprendimientoId: String) -> Unit = {},
    onCreateArticulo: (emprendimientoId: String) -> Unit = {},
    onArticuloClick: (String) -> Unit = {},
) {
    var isLoading by remember { mutableStateOf(true) }
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var emprendimientoId by remember { mutableStateOf("") }

    var menuExpanded by remember { mutableStateOf(false) }
    // The tab is saved by enum name and restored with valueOf, so renaming a ProveedorTab entry
    // makes an already saved name fail to restore.
    var selectedTab by rememberSaveable(stateSaver = Saver<ProveedorTab, String>(save = { it.name }, restore = { ProveedorTab.valueOf(it) })) { mutableStateOf(ProveedorTab.Resumen) }

    var ordenes by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    var suscripciones by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    var recurrenciasBySuscripcion by remember { mutableStateOf<Map<String, RecurrenciaDto>>(emptyMap()) }
    var articulos by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }

    // Keyed on proveedorId and refreshKey, so a new refreshKey reloads the header fields even when
    // the id is unchanged.
    LaunchedEffect(proveedorId, refreshKey) {
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.proveedores(proveedorId) }
            if (resp.isSuccessful) {
                val d = resp.body() ?: emptyMap()
                alias = d["alias"] as? String ?: ""
                descBreve = d["desc_breve"] as? String ?: ""
                desc = d["desc"] as? String ?: ""
                // Falls back to an empty string when the key is missing or not a String. That
                // value is what the create callbacks receive.
                emprendimientoId = d["emprendimiento"] as? String ?: ""
            }
        } catch (_: Exception) {}
        // Runs after both success and failure, so the spinner never stays up. It is never set back
        // to true, so later refreshes reload in the background over the visible content.
        isLoading = false
    }

    // Keyed on selectedTab as well, so every tab switch fetches that tab's list again. A
    // refreshKey change reloads only the tab currently shown.
    LaunchedEffect(proveedorId, selectedTab, refreshKey) {
        try {
            val api = ApiClient.api
            // Resumen needs no request because its text comes from the header load above.
            when (selectedTab) {
                ProveedorTab.Ordenes -> {
                    val r = withContext(Dispatchers.IO) { api.ordenes(proveedorId) }
                    // A non-successful response leaves the previous list in place. Only a
                    // successful response with no body clears it.
                    if (r.isSuccessful) ordenes = r.body()?.results ?: emptyList()
                }
                ProveedorTab.Suscripciones -> {
                    val r = withContext(Dispatchers.IO) { api.suscripciones(proveedorId) }
                    if (r.isSuccessful) {
                        suscripciones = r.body()?.results ?: emptyList()
                        if (suscripciones.isNotEmpty()) {
                            // coroutineScope waits for every child before the map is assigned. A
                            // thrown child error would also cancel its siblings.
                            recurrenciasBySuscripcion = coroutineScope {
                                // One request per subscription runs in parallel on IO, so the
                                // total wait is roughly the slowest single call, not the sum of
                                // all calls.
                                suscripciones.map { sub ->
                                    async(Dispatchers.IO) {
                                        // Each call is wrapped on its own, so one failed or
                                        // unsuccessful lookup drops only that entry instead of
                                        // failing the whole tab. Entries that return null are
                                        // removed by filterNotNull.
                                        val rr = runCatching { api.recurrenciaBySuscripcion(sub.id) }.getOrNull()
                                        if (rr?.isSuccessful == true) rr.body()?.let { sub.id to it } else null
                                    }
                                }.awaitAll().filterNotNull()
                            }.toMap()
                        }
                    }
                }
                ProveedorTab.Articulos -> {
                    val r = withContext(Dispatchers.IO) { api.articulos(proveedorId) }
                    if (r.isSuccessful) articulos = r.body()?.results ?: emptyList()
                }
                else -> {}
            }
        } catch (_: Exception) {}
    }

    Box(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Default.ArrowBack, "Volver", tint = Abior.textPrimary)
                }
                Text(
                    "Detalle de Proveedor",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Abior.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                NotificationBellAuto()
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Default.MoreVert, "Más opciones", tint = Abior.textPrimary)
                    }
                    // The menu uses alias as its display text, so before the header load finishes
                    // it receives an empty string.
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            entityId = proveedorId,
                            entityType = "proveedor",
                            displayText = alias,
                            onEdit = onEdit,
                        ),
                    )
                }
            }

            // While the header loads, the tab row and tab content are not composed at all. Only
            // the top bar and its menu remain usable.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF00BCD4).copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The tint uses the same color as the 15 % alpha background behind it.
                        Icon(Icons.Outlined.LocalShipping, null, modifier = Modifier.size(24.dp), tint = Color(0xFF00BCD4))
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(alias, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Abior.textPrimary)
                        if (descBreve.isNotBlank()) {
                            Text(descBreve, fontSize = 13.sp, color = Abior.textMuted)
                        }
                    }
                }

                AbiorTabRow(
                    tabs = ProveedorTab.entries.map { it.name to it.label },
                    selected = selectedTab.name,
                    onSelect = { selectedTab = ProveedorTab.valueOf(it) },
                )

                when (selectedTab) {
                    ProveedorTab.Resumen -> ResumenContent(desc)
                    ProveedorTab.Ordenes -> OrdenesContent(ordenes, onOrdenClick)
                    ProveedorTab.Suscripciones -> SuscripcionesContent(suscripciones, recurrenciasBySuscripcion, onOrdenClick)
                    ProveedorTab.Articulos -> ArticulosContent(articulos, onArticuloClick)
                }
            }
        }

        // Hidden on Resumen, so the else branch below is reached only if a new tab is added
        // without its own create action.
        if (selectedTab != ProveedorTab.Resumen) {
            FloatingActionButton(
                onClick = {
                    when (selectedTab) {
                        // Passes the emprendimiento read from the header, not proveedorId. It is
                        // an empty string if that field was missing.
                        ProveedorTab.Ordenes -> onCreateOrden(emprendimientoId)
                        ProveedorTab.Suscripciones -> onCreateSuscripcion(emprendimientoId)
                        ProveedorTab.Articulos -> onCreateArticulo(emprendimientoId)
                        else -> {}
                    }
                },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                containerColor = Abior.accentPrimary,
            ) {
                Icon(Icons.Default.Add, "Agregar")
            }
        }
    }
}

@Composable
private fun ResumenContent(desc: String) {
    Spacer(Modifier.height(16.dp))
    Text("Descripción", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = Abior.textPrimary)
    Spacer(Modifier.height(6.dp))
    // A blank description is shown as a dash so the section never renders empty.
    Text(
        desc.ifBlank { "—" },
        fontSize = 14.sp,
        color = Abior.textSecondary,
        lineHeight = 21.sp,
    )
}

@Composable
private fun OrdenesContent(ordenes: List<OrdenDto>, onOrdenClick: (String) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (ordenes.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Outlined.ShoppingCart, null, modifier = Modifier.size(40.dp), tint = Abior.textMuted)
                    Spacer(Modifier.height(10.dp))
                    Text("Sin órdenes", fontSize = 15.sp, color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Rows are keyed by id, so ids must be unique within the list. LazyColumn rejects
        // duplicate keys.
        items(ordenes, key = { it.id }) { orden ->
            AbiorRecordListItem(
                title = orden.id.take(8),
                subtitle = orden.fecha.take(10),
                icon = Icons.Outlined.Receipt,
                iconTint = Abior.orden,
                trailing = {
                    Text(
                        Fmt.ars(orden.total),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Fmt.mono,
                        color = Abior.textPrimary,
                    )
                },
                onClick = { onOrdenClick(orden.id) },
            )
        }
    }
}

@Composable
private fun SuscripcionesContent(
    suscripciones: List<OrdenDto>,
    recurrenciasBySuscripcion: Map<String, RecurrenciaDto>,
    onOrdenClick: (String) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (suscripciones.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Outlined.Repeat, null, modifier = Modifier.size(40.dp), tint = Abior.textMuted)
                    Spacer(Modifier.height(10.dp))
                    Text("Sin suscripciones", fontSize = 15.sp, color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        items(suscripciones, key = { it.id }) { sub ->
            val recurrencia = recurrenciasBySuscripcion[sub.id]
            // Maps the single-letter modo codes to labels. A missing recurrence or an unknown code
            // gives an empty period, so the line reads " - " followed by the frequency.
            val periodo = when (recurrencia?.modo) {
                "D" -> "Diario"
                "S" -> "Semanal"
                "M" -> "Mensual"
                "Y" -> "Anual"
                else -> ""
            }
            // The dash is used when no recurrence was loaded for this subscription, including when
            // its lookup failed.
            val freq = recurrencia?.f ?: "—"
            val estado = sub.estado ?: "—"
            // Matches estado by exact text. Any other value, including the dash placeholder, gets
            // the muted color.
            val estadoColor = when (estado) {
                "Confirmado" -> Color(0xFF22c55e)
                "Borrador", "Pendiente" -> Color(0xFFf59e0b)
                "Cancelado" -> Color(0xFFef4444)
                else -> Abior.textMuted
            }
            Surface(
                onClick = { onOrdenClick(sub.id) },
                shape = RoundedCornerShape(6.dp),
                color = Abior.bgCard,
                tonalElevation = 0.dp,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(sub.id.take(8), fontSize = 12.sp, fontFamily = Fmt.mono, color = Abior.textSecondary)
                        Text("$periodo - $freq", fontSize = 11.sp, color = Abior.textMuted)
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(estadoColor.copy(alpha = 0.2f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    ) {
                        Text(estado, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, color = estadoColor)
                    }
                }
            }
        }
    }
}

@Composable
private fun ArticulosContent(articulos: List<Map<String, Any?>>, onArticuloClick: (String) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 12.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (articulos.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Outlined.Category, null, modifier = Modifier.size(40.dp), tint = Abior.textMuted)
                    Spacer(Modifier.height(10.dp))
                    Text("Sin artículos", fontSize = 15.sp, color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Items have no key, so rows are identified by position.
        items(articulos) { art ->
            AbiorRecordListItem(
                title = art["nombre"] as? String ?: "",
                subtitle = art["desc"] as? String ?: "",
                icon = Icons.Outlined.Category,
                iconTint = Abior.item,
                trailing = {
                    val precio = art["precio"] as? Number
                    Text(
                        Fmt.ars(precio ?: 0),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Fmt.mono,
                        color = Abior.textPrimary,
                    )
                },
                onClick = { onArticuloClick(art["id"] as? String ?: "") },
            )
        }
    }
}
