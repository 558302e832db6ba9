/*
 * Shows one socio's detail screen. A LaunchedEffect loads the socio, its holdings, its
 * contributions and its sold and bought transactions into remembered state, and a spinner covers
 * the screen until that finishes. The body then reads that state into a LazyColumn: a top bar, a
 * header with initials, three stats, action buttons, a tab row and the rows of the selected tab.
 * The owner-only menu, RFC, "Publicar oferta" button and Aportaciones tab all depend on the socio
 * map's viewer_is_owner flag. Navigation is left to the caller through the callback parameters.
 */
package art.abior.android.ui.inversiones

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AportacionDto
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

@Composable
fun SocioDetailScreen(
    socioId: String,
    modifier: Modifier = Modifier,
    refreshKey: Int = 0,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onMercadoSecundarioClick: (String) -> Unit = {},
    onPublicarOferta: (String, String) -> Unit = { _, _ -> },
    onAportacionClick: (String) -> Unit = {},
) {
    // Starts true, so the first composition shows the spinner and never reads the empty maps as
    // real data.
    var isLoading by remember { mutableStateOf(true) }
    var socio by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var tenencias by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    var aportaciones by remember { mutableStateOf<List<AportacionDto>>(emptyList()) }
    var transacciones by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Kept across activity recreation through enumSaver, so a rotation keeps the chosen tab; it
    // defaults to Tenencias.
    var selectedTab by rememberSaveable(stateSaver = enumSaver<SocioTab>()) { mutableStateOf(SocioTab.Tenencias) }
    var internalRefreshKey by remember { mutableStateOf(0) }

    // A change to socioId or to either refresh key cancels a load still running and starts a new
    // one.
    LaunchedEffect(socioId, refreshKey, internalRefreshKey) {
        isLoading = true
        try {
            val api = ApiClient.api
            // Sends "no-cache" once either key is above zero; on the first open both are 0, so
            // null is passed and no Cache-Control override is sent.
            val cacheHeader = if (refreshKey > 0 || internalRefreshKey > 0) "no-cache" else null

            // These three requests run one after another on the IO dispatcher. A non-successful
            // response leaves the earlier value of that state in place.
            val socResp = withContext(Dispatchers.IO) { api.getSocio(socioId) }
            if (socResp.isSuccessful) socio = socResp.body() ?: emptyMap()

            val tenResp = withContext(Dispatchers.IO) { api.getTenencias(mapOf("socio" to socioId), cacheHeader) }
            if (tenResp.isSuccessful) tenencias = tenResp.body()?.results ?: emptyList()

            val apResp = withContext(Dispatchers.IO) { api.getAportaciones(mapOf("socio" to socioId), cacheHeader) }
            if (apResp.isSuccessful) aportaciones = apResp.body()?.results ?: emptyList()

            // coroutineScope runs both transaction requests in parallel. If either one throws, the
            // other is cancelled and the exception reaches the catch below.
            val combined = coroutineScope {
                val vendidasDef = async(Dispatchers.IO) { api.getTransaccionesVendidas(socioId = socioId, cacheControl = cacheHeader) }
                val compradasDef = async(Dispatchers.IO) { api.getTransaccionesCompradas(socioId = socioId, cacheControl = cacheHeader) }
                awaitAll(vendidasDef, compradasDef)
            }
            // awaitAll returns results in argument order, so index 0 is sold and index 1 is
            // bought. isSuccessful is not checked here: an error response has a null body and
            // gives an empty list. When both lists contain the same id, toMap keeps the bought
            // copy because it comes later. Transactions without a String id are dropped. The fecha
            // values are compared as strings, and a missing fecha sorts last.
            val vend = combined[0].body()?.results ?: emptyList()
            val comp = combined[1].body()?.results ?: emptyList()
            // Sin duplicados por id, más recientes primero
            transacciones = (vend + comp)
                .mapNotNull { tx -> (tx["id"] as? String)?.let { id -> id to tx } }
                .toMap().values.sortedByDescending { it["fecha"] as? String }
        } catch (_: Exception) {}
        // Runs after the catch as well, so a failed load shows whatever was loaded instead of
        // spinning forever.
        isLoading = false
    }

    if (isLoading) {
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Abior.accentPrimary)
        }
        // Returns early from the composable, so none of the list below is composed while loading.
        return
    }

    // Every field is read from an untyped map with safe casts, so a missing or mistyped value
    // falls back to a default. When the flag is missing, all owner-only UI stays hidden.
    val viewerIsOwner = socio["viewer_is_owner"] as? Boolean ?: false
    val alias = socio["alias"] as? String ?: "Socio"
    // A blank or whitespace-only RFC becomes null, which hides the RFC line.
    val rfc = (socio["rfc"] as? String)?.trim()?.takeIf { it.isNotEmpty() }
    val entidadId = socio["entidad"] as? String ?: ""
    // Casting to Number accepts whichever numeric type the JSON parser produced, for example an
    // Int or a Double.
    val totalAcciones = (socio["total_acciones"] as? Number)?.toLong() ?: 0L
    val valorLibros = (socio["valor_libros_total"] as? Number)?.toDouble() ?: 0.0
    val valorMercado = (socio["valor_mercado_total"] as? Number)?.toDouble() ?: 0.0

    // Takes the first letter of up to two non-blank words. "ana maria lopez" gives "AM" and
    // "socio" gives "S". An alias made only of spaces gives "?".
    val initials = alias.split(' ').filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.first().toString().uppercase() }.ifBlank { "?" }

    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // TopBar
        item {
            AbiorTopBar(showEndIcons = false, onLogoClick = onLogoClick) {
                IconButton(onClick = onBack) { Text("<") }
                Text(text = "Detalle de Socio", modifier = Modifier.weight(1f),
                    color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                NotificationBellAuto()
                // Menú de acciones — visible para el dueño
                if (viewerIsOwner) {
                    Box {
                        // This state lives inside the owner branch, so it is discarded whenever
                        // viewerIsOwner turns false.
                        var menuExpanded by remember { mutableStateOf(false) }
                        IconButton(onClick = { menuExpanded = true }) { Text("...") }
                        // Passes the socio id, the model name "socio", the alias as share text and
                        // the caller's onEdit.
                        DetailOptionsMenu(
                            expanded = menuExpanded,
                            onDismiss = { menuExpanded = false },
                            actions = defaultDetailMenuActions(
                                objectId = socioId,
                                modelName = "socio",
                                shareText = alias,
                                onEdit = onEdit,
                            ),
                        )
                    }
                }
            }
        }

        // Alias + RFC
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 60dp circle with the initials on a faint tint of the accent color.
                Box(
                    modifier = Modifier.size(60.dp).clip(CircleShape)
                        .background(Abior.accentPrimary.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = initials, color = Abior.accentPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(14.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Long aliases wrap to two lines and are then cut with an ellipsis.
                    Text(text = alias, color = Abior.textPrimary, fontSize = 20.sp,
                        fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // RFC solo para el dueño
                    if (rfc != null && viewerIsOwner) {
                        Spacer(Modifier.height(2.dp))
                        Text(text = "RFC: $rfc", color = Abior.textSecondary, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }

        // Stats row: acciones, valor_libros, valor_mercado
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // weight(1f) on all three boxes gives them equal widths.
                StatBox(value = totalAcciones.toString(), label = "Acciones", modifier = Modifier.weight(1f))
                StatBox(value = fmtCurrency(valorLibros), label = "Valor libros", modifier = Modifier.weight(1f))
                StatBox(value = fmtCurrency(valorMercado), label = "Valor mercado", modifier = Modifier.weight(1f))
            }
        }

        // Botones Publicar oferta (solo dueño) / Mercado secundario
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (viewerIsOwner) {
                    // The click checks for a blank entidad as well as the enabled flag. A socio
                    // map without entidad yields "", which disables the button.
                    Button(onClick = { if (entidadId.isNotBlank()) onPublicarOferta(socioId, entidadId) },
                        modifier = Modifier.weight(1f),
                        enabled = entidadId.isNotBlank()) {
                        Text("Publicar oferta")
                    }
                }
                // Visible to every viewer. It shares the row with the owner's button or fills the
                // row alone.
                OutlinedButton(
                    onClick = { if (entidadId.isNotBlank()) onMercadoSecundarioClick(entidadId) },
                    modifier = Modifier.weight(1f),
                    enabled = entidadId.isNotBlank(),
                ) {
                    Text("Mercado secundario")
                }
            }
        }

        // Tabs
        item {
            // Filtrar pestañas según is_owner
            val visibleTabs = if (viewerIsOwner) SocioTab.entries.toList() else SocioTab.entries.filter { it != SocioTab.Aportaciones }
            // If viewerIsOwner becomes false while Aportaciones is selected, this write during
            // composition resets the tab to Tenencias and triggers a recomposition.
            if (selectedTab !in visibleTabs) selectedTab = SocioTab.Tenencias
            // Tabs are identified by enum name, and valueOf turns the selected name back into a
            // SocioTab.
            AbiorTabRow(
                tabs = visibleTabs.map { it.name to it.label },
                selected = selectedTab.name,
                onSelect = { t -> selectedTab = SocioTab.valueOf(t) },
            )
        }

        // The when adds items straight into the LazyColumn scope, so the rows scroll together with
        // the header above them.
        when (selectedTab) {
            SocioTab.Tenencias -> {
                if (tenencias.isEmpty()) {
                    item { EmptyHint("Sin tenencias") }
                } else {
                    // Rows are addressed by index with no stable key.
                    items(tenencias.size) { i ->
                        TenenciaRow(tenencias[i])
                    }
                }
            }
            SocioTab.Aportaciones -> {
                if (aportaciones.isEmpty()) {
                    item { EmptyHint("Sin aportaciones") }
                } else {
                    items(aportaciones.size) { i ->
                        val a = aportaciones[i]
                        // Captures this row's DTO, so the click reports the id of the row that was
                        // tapped.
                        AportacionRow(a, onClick = { onAportacionClick(a.id) })
                    }
                }
            }
            SocioTab.Transacciones -> {
                if (transacciones.isEmpty()) {
                    item { EmptyHint("Sin transacciones") }
                } else {
                    // Each transaction row receives the socioId of this screen along with its map.
                    items(transacciones.size) { i ->
                        TransaccionRow(transacciones[i], socioId)
                    }
                }
            }
        }
    }
}
