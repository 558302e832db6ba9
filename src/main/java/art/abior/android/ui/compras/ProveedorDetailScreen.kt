/*
 * Shows one proveedor's details as a header plus four tabs, each listing related records loaded
 * from ApiClient. A first effect loads the header fields and is the only thing that clears the
 * loading spinner. A second effect fetches only the list for the selected tab, and it runs again
 * whenever the tab changes. The fetched lists live in remembered state and are drawn by one
 * content composable per tab. The floating button passes the loaded emprendimiento id to the
 * create callback for the current tab. The top-level get/set helpers wrap reads and writes of the
 * same kinds of MutableState values, and ordenStatusColor/ordenStatusLabel map order status codes
 * to a colour and a label.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import art.abior.android.ui.shared.formatMoney
import kotlin.text.substringBefore

/**
 * The declaration order sets the tab order in AbiorTabRow. The constant name serves as both the
 * saved value and the tab id, since restore and onSelect look it up with valueOf, and the label is
 * only displayed.
 */
enum class ProveedorTab(val label: String) {
    Resumen("Resumen"),
    Ordenes("Órdenes"),
    Suscripciones("Suscripciones"),
    Articulos("Artículos"),
}

/**
 * Changing refreshKey restarts both effects, so the caller can force a reload of the header and
 * the current tab without changing proveedorId. Every create callback receives emprendimientoId,
 * which is an empty string until the header request has succeeded.
 */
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
    // Starts as true and is set to false only by the header effect, so tab list fetches never
    // bring the spinner back.
    var isLoading by remember { mutableStateOf(true) }
    // alias, descBreve, desc and emprendimientoId start empty and stay empty when the header
    // request fails or returns no body.
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var emprendimientoId by remember { mutableStateOf("") }

    var menuExpanded by remember { mutableStateOf(false) }
    // Only the tab survives configuration changes or process recreation, because it is stored by
    // enum name through this Saver. The plain remember values are rebuilt and then refetched when
    // the effects run again.
    var selectedTab by rememberSaveable(stateSaver = Saver<ProveedorTab, String>(save = { it.name }, restore = { ProveedorTab.valueOf(it) })) { mutableStateOf(ProveedorTab.Resumen) }

    // Each tab has its own list, so switching back to a tab shows its previous data until the new
    // fetch replaces it. A failed fetch leaves the old list in place.
    var ordenes by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    var suscripciones by remember { mutableStateOf<List<OrdenDto>>(emptyList()) }
    // Keyed by suscripcion id. A subscription with no entry here is drawn as having no recurrence.
    var recurrenciasBySuscripcion by remember { mutableStateOf<Map<String, RecurrenciaDto>>(emptyMap()) }
    var articulos by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }

    // Keyed on proveedorId and refreshKey, so a change cancels this run and starts a new one.
    // Errors are swallowed, and isLoading is set to false after the try block, so the screen
    // leaves the spinner even when loading failed.
    LaunchedEffect(proveedorId, refreshKey) {
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.proveedores(proveedorId) }
            if (resp.isSuccessful) {
                // A successful response with no body becomes an empty map, so every field below
                // falls back to an empty string.
                val d = resp.body() ?: emptyMap()
                // The as? String casts turn any missing or non-string value into an empty string
                // instead of throwing.
                alias = d["alias"] as? String ?: ""
                descBreve = d["desc_breve"] as? String ?: ""
                desc = d["desc"] as? String ?: ""
                emprendimientoId = d["emprendimiento"] as? String ?: ""
            }
        } catch (_: Exception) {}
        isLoading = false
    }

    // Restarts on every tab change. For Resumen no request is made, because the header effect
    // already loaded desc.
    LaunchedEffect(proveedorId, selectedTab, refreshKey) {
        try {
            val api = ApiClient.api
            when (selectedTab) {
                ProveedorTab.Ordenes -> {
                    // esPlantilla = false asks for ordinary orders. The Suscripciones branch below
                    // uses the same endpoint with true.
                    val r = withContext(Dispatchers.IO) { api.getOrdenesByProveedor(proveedorId, esPlantilla = false) }
                    if (r.isSuccessful) ordenes = r.body()?.results ?: emptyList()
                }
                ProveedorTab.Suscripciones -> {
                    val r = withContext(Dispatchers.IO) { api.getOrdenesByProveedor(proveedorId, esPlantilla = true) }
                    if (r.isSuccessful) {
                        suscripciones = r.body()?.results ?: emptyList()
                        // When the list is empty, the recurrence map is left as it was. That is
                        // harmless because lookups are made only for subscriptions on screen.
                        if (suscripciones.isNotEmpty()) {
                            // Fetches every subscription's recurrence in parallel on the IO
                            // dispatcher, and coroutineScope waits for all of them. runCatching
                            // makes each request fail alone: with 3 subscriptions where one
                            // request throws or is unsuccessful, the map holds 2 entries and that
                            // card shows no recurrence.
                            recurrenciasBySuscripcion = coroutineScope {
                                suscripciones.map { sub ->
                                    async(Dispatchers.IO) {
                                        val rr = runCatching { api.recurrenciaBySuscripcion(sub.id) }.getOrNull()
                                        // A successful response with a null body is also dropped,
                                        // and so is any non-success.
                                        if (rr?.isSuccessful == true) rr.body()?.let { sub.id to it } else null
                                    }
                                }.awaitAll().filterNotNull()
                            }.toMap()
                        }
                    }
                }
                // articulosByProveedorRequest builds the request. Only a successful response
                // replaces the list.
                ProveedorTab.Articulos -> {
                    val r = withContext(Dispatchers.IO) { articulosByProveedorRequest(api, proveedorId) }
                    if (r.isSuccessful) articulos = r.body()?.results ?: emptyList()
                }
                else -> {}
            }
        } catch (_: Exception) {}
    }

    // A Box is used so the floating button can overlay the bottom-end corner of the column.
    Box(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Top bar with back, title, notifications and the options menu. It stays visible while
            // loading.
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
                    // The share text is alias, so sharing before the header loads shares an empty
                    // string.
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            objectId = proveedorId,
                            modelName = "proveedor",
                            shareText = alias,
                            onEdit = onEdit,
                        ),
                    )
                }
            }

            // Hides the identity row, the tabs and the tab content until the header effect
            // finishes.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Shipping icon on a tile of the same cyan at 15% alpha.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF00BCD4).copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.LocalShipping, null, modifier = Modifier.size(24.dp), tint = Color(0xFF00BCD4))
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(alias, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Abior.textPrimary)
                        // The short description line is omitted when blank, which keeps the header
                        // to the alias alone.
                        if (descBreve.isNotBlank()) {
                            Text(descBreve, fontSize = 13.sp, color = Abior.textMuted)
                        }
                    }
                }

                // Tabs are passed as (name, label) pairs. Because onSelect turns the id back with
                // valueOf, the tab row must report the same name strings it was given.
                AbiorTabRow(
                    tabs = ProveedorTab.entries.map { it.name to it.label },
                    selected = selectedTab.name,
                    onSelect = { selectedTab = ProveedorTab.valueOf(it) },
                )

                // The when covers every enum constant, so adding a tab forces a new branch here.
                when (selectedTab) {
                    ProveedorTab.Resumen -> ResumenContent(desc)
                    ProveedorTab.Ordenes -> OrdenesContent(ordenes, onOrdenClick)
                    ProveedorTab.Suscripciones -> SuscripcionesContent(suscripciones, recurrenciasBySuscripcion, onOrdenClick)
                    ProveedorTab.Articulos -> ArticulosContent(articulos, onArticuloClick)
                }
            }
        }

        // There is no create action for Resumen, so the button is not shown there.
        if (selectedTab != ProveedorTab.Resumen) {
            FloatingActionButton(
                onClick = {
                    when (selectedTab) {
                        // emprendimientoId can still be empty if the header request failed, and
                        // the callback receives it as is.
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

// Default no-op callbacks for the detail screen.
fun emptyAction0(): Unit {
}

fun emptyAction1(): Unit {
}

fun emptyIdAction0(it: String): Unit {
}

fun emptyIdAction1(it: String): Unit {
}

fun emptyIdAction2(it: String): Unit {
}

fun emptyIdAction3(it: String): Unit {
}

fun emptyIdAction4(it: String): Unit {
}

/**
 * These getter/setter pairs only read or assign MutableState.value. A write through any of them
 * notifies Compose readers just as a direct assignment would.
 */
private fun getIsLoading(isLoadingDelegate: MutableState<Boolean>): Boolean =
    isLoadingDelegate.value

private fun setIsLoading(isLoadingDelegate: MutableState<Boolean>, z: Boolean) {
    isLoadingDelegate.value = z
}

private fun getAlias(aliasDelegate: MutableState<String>): String =
    aliasDelegate.value

private fun setAlias(aliasDelegate: MutableState<String>, s: String) {
    aliasDelegate.value = s
}

private fun getDescBreve(descBreveDelegate: MutableState<String>): String =
    descBreveDelegate.value

private fun setDescBreve(descBreveDelegate: MutableState<String>, s: String) {
    descBreveDelegate.value = s
}

private fun getDesc(descDelegate: MutableState<String>): String =
    descDelegate.value

private fun setDesc(descDelegate: MutableState<String>, s: String) {
    descDelegate.value = s
}

private fun getEmprendimientoId(emprendimientoIdDelegate: MutableState<String>): String =
    emprendimientoIdDelegate.value

private fun setEmprendimientoId(emprendimientoIdDelegate: MutableState<String>, s: String) {
    emprendimientoIdDelegate.value = s
}

private fun getMenuExpanded(menuExpandedDelegate: MutableState<Boolean>): Boolean =
    menuExpandedDelegate.value

private fun setMenuExpanded(menuExpandedDelegate: MutableState<Boolean>, z: Boolean) {
    menuExpandedDelegate.value = z
}

/**
 * Starts on Resumen, the same initial tab the screen uses.
 */
fun createSelectedTabState(): MutableState<ProveedorTab> =
    mutableStateOf(ProveedorTab.Resumen)

private fun getSelectedTab(selectedTabDelegate: MutableState<ProveedorTab>): ProveedorTab =
    selectedTabDelegate.value

private fun setSelectedTab(selectedTabDelegate: MutableState<ProveedorTab>, tab: ProveedorTab) {
    selectedTabDelegate.value = tab
}

private fun getOrdenes(ordenesDelegate: MutableState<List<OrdenDto>>): List<OrdenDto> =
    ordenesDelegate.value

private fun setOrdenes(ordenesDelegate: MutableState<List<OrdenDto>>, list: List<OrdenDto>) {
    ordenesDelegate.value = list
}

fun getSuscripciones(suscripcionesDelegate: MutableState<List<OrdenDto>>): List<OrdenDto> =
    suscripcionesDelegate.value

private fun setSuscripciones(suscripcionesDelegate: MutableState<List<OrdenDto>>, list: List<OrdenDto>) {
    suscripcionesDelegate.value = list
}

private fun getRecurrenciasBySuscripcion(recurrenciasBySuscripcionDelegate: MutableState<Map<String, RecurrenciaDto>>): Map<String, RecurrenciaDto> =
    recurrenciasBySuscripcionDelegate.value

private fun setRecurrenciasBySuscripcion(recurrenciasBySuscripcionDelegate: MutableState<Map<String, RecurrenciaDto>>, map: Map<String, RecurrenciaDto>) {
    recurrenciasBySuscripcionDelegate.value = map
}

private fun getArticulos(articulosDelegate: MutableState<List<Map<String, Any>>>): List<Map<String, Any>> =
    articulosDelegate.value

private fun setArticulos(articulosDelegate: MutableState<List<Map<String, Any>>>, list: List<Map<String, Any>>) {
    articulosDelegate.value = list
}

/**
 * Sets the menu flag to true. closeMenu below sets it back to false, as the options menu's dismiss
 * does.
 */
fun openMenu(menuExpandedDelegate: MutableState<Boolean>): kotlin.Unit {
    setMenuExpanded(menuExpandedDelegate, true)
    return Unit
}

fun closeMenu(menuExpandedDelegate: MutableState<Boolean>): kotlin.Unit {
    setMenuExpanded(menuExpandedDelegate, false)
    return Unit
}

// The tab id is the enum constant's name.
fun selectTab(selectedTabDelegate: MutableState<ProveedorTab>, id: String): kotlin.Unit {
    // The id must be an exact ProveedorTab constant name. valueOf throws IllegalArgumentException
    // for anything else, including a label such as "Órdenes".
    setSelectedTab(selectedTabDelegate, ProveedorTab.valueOf(id))
    return Unit
}

// Routes the create action to the callback of the currently selected tab.
fun createForSelectedTab(onCreateOrden: Function1<String, Unit>, onCreateSuscripcion: Function1<String, Unit>, onCreateArticulo: Function1<String, Unit>, selectedTabDelegate: MutableState<ProveedorTab>, emprendimientoIdDelegate: MutableState<String>): kotlin.Unit {
    // Follows the same routing as the screen's floating button. Resumen does nothing, and every
    // other tab passes the current emprendimiento id.
    when (getSelectedTab(selectedTabDelegate)) {
        ProveedorTab.Ordenes -> onCreateOrden(getEmprendimientoId(emprendimientoIdDelegate))
        ProveedorTab.Suscripciones -> onCreateSuscripcion(getEmprendimientoId(emprendimientoIdDelegate))
        ProveedorTab.Articulos -> onCreateArticulo(getEmprendimientoId(emprendimientoIdDelegate))
        else -> {
        }
    }
    return Unit
}

/**
 * A selected pill gets the accent background, white text and semibold weight. An unselected one
 * gets the elevated background and secondary text.
 */
@Composable
private fun TabPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val bgColor = if (selected) Abior.accentPrimary else Abior.bgElevated
    val textColor = if (selected) Color.White else Abior.textSecondary
    androidx.compose.material3.Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = bgColor
    ) {
        Text(
            text = label,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = androidx.compose.ui.Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
        )
    }
}

/**
 * Scrolls vertically so long descriptions fit. A blank desc shows a muted placeholder instead of
 * an empty card.
 */
@Composable
private fun ResumenContent(desc: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(8.dp))
        if (desc.isNotBlank()) {
            androidx.compose.material3.Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Abior.bgElevated
            ) {
                Text(
                    text = desc,
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(16.dp)
                )
            }
        } else {
            Text(
                text = "Sin descripcion adicional.",
                color = Abior.textMuted,
                fontSize = 13.sp
            )
        }
        Spacer(Modifier.height(32.dp))
    }
}

// Description text shown inside the resumen section.
@Composable
fun ResumenDescripcion(desc: String) {
    // Same text as the Resumen card but in secondary colour with 22sp line height.
    Text(
        text = desc,
        modifier = Modifier.padding(16.dp),
        fontSize = 14.sp,
        color = Abior.textSecondary,
        lineHeight = 22.sp,
    )
}

// ─── Ordenes ──────────────────────────────────────────────────────────────────

@Composable
private fun OrdenesContent(
    ordenes: List<OrdenDto>,
    onClick: (String) -> Unit,
) {
    // Returns early so an empty list shows the message and icon instead of a blank LazyColumn.
    if (ordenes.isEmpty()) {
        EmptyState("Sin ordenes. Usa el boton + para crear una.", Icons.Outlined.Receipt)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are keyed by order id, so each id must be unique within the list, because
        // LazyColumn rejects duplicate keys.
        items(ordenes, key = { it.id }) { o ->
            OrdenCard(o) { onClick(o.id) }
        }
        // The trailing 80dp spacer lets the last card scroll out from under the floating button.
        item { Spacer(Modifier.height(80.dp)) }
    }
}

// ─── Suscripciones ────────────────────────────────────────────────────────────

@Composable
private fun SuscripcionesContent(
    suscripciones: List<OrdenDto>,
    recurrencias: Map<String, RecurrenciaDto>,
    onClick: (String) -> Unit,
) {
    if (suscripciones.isEmpty()) {
        EmptyState("Sin suscripciones. Usa el boton + para crear una.", Icons.Outlined.Repeat)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each card looks up its recurrence by subscription id. A null result makes the card show
        // the no-recurrence note.
        items(suscripciones, key = { it.id }) { s ->
            val rec = recurrencias[s.id]
            SuscripcionCard(s, rec) { onClick(s.id) }
        }
        item { Spacer(Modifier.height(80.dp)) }
    }
}

// ─── Articulos ────────────────────────────────────────────────────────────────

@Composable
private fun ArticulosContent(
    articulos: List<Map<String, Any?>>,
    onClick: (String) -> Unit,
) {
    if (articulos.isEmpty()) {
        EmptyState("Sin articulos. Usa el boton + para crear uno.", Icons.Outlined.Inventory2)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Falls back to the whole map's text as the key when there is no id. Clicking such an item
        // passes an empty string.
        items(articulos, key = { it["id"]?.toString() ?: it.toString() }) { a ->
            ArticuloCard(a) { onClick(a["id"]?.toString() ?: "") }
        }
        item { Spacer(Modifier.height(80.dp)) }
    }
}

/**
 * Draws the alias with the total, then either the frequency and next run or an orange note when
 * rec is null.
 */
@Composable
private fun SuscripcionCardContent(rec: RecurrenciaDto?, s: OrdenDto) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Outlined.Repeat, null,
                modifier = Modifier.size(16.dp),
                tint = Abior.accentPrimary,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                s.alias, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // A null total is shown as 0.
            Text(
                formatMoney(s.total ?: 0.0),
                color = Abior.accentPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        if (rec != null) {
            // Known frequency codes get a capitalised label, and any other code is shown
            // unchanged.
            val freqLabel = when (rec.frecuencia) {
                "diario" -> "Diario"; "semanal" -> "Semanal"; "quincenal" -> "Quincenal"; "mensual" -> "Mensual"; "anual" -> "Anual"; else -> rec.frecuencia
            }
            // The interval is added only when it is above 1: semanal with cada 2 becomes "Semanal
            // cada 2", while cada 1 stays "Semanal".
            Text(
                freqLabel + if (rec.cada > 1) " cada ${rec.cada}" else "",
                color = Abior.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp),
            )
            // Keeps the text before the first "T", which drops the time part of a date-time
            // string. A value without "T" is shown whole.
            rec.proximaEjecucion?.let { prox ->
                Text("Proxima: ${prox.substringBefore("T")}", color = Abior.textMuted, fontSize = 11.sp)
            }
        } else {
            Text(
                "Sin recurrencia configurada",
                color = Color(0xFFFF9800),
                fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

// Centred icon with a message, shown when a tab has nothing to list.
@Composable
private fun EmptyState(msg: String, icon: ImageVector) {
    // Fills the available space and centres the icon above the message.
    Box(
        Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Icon(icon, null, tint = Abior.textMuted, modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(12.dp))
            Text(msg, fontSize = 14.sp, color = Abior.textMuted)
        }
    }
}

/**
 * Maps order status codes to colours. Borrador, null and any unknown code all share the same grey.
 */
internal fun ordenStatusColor(s: String?): Color = when (s) {
    "pendiente" -> Color(0xFFFF9800)
    "enviada" -> Color(0xFF2196F3)
    "recibida" -> Color(0xFF4CAF50)
    "parcial" -> Color(0xFFAB47BC)
    "cancelada" -> Color(0xFFE53935)
    "borrador" -> Color(0xFF9E9E9E)
    else -> Color(0xFF9E9E9E)
}

/**
 * Parcial is shown as "Recibida parcial". An unknown code is shown raw, and null becomes a dash.
 */
internal fun ordenStatusLabel(s: String?): String = when (s) {
    "pendiente" -> "Pendiente"
    "enviada" -> "Enviada"
    "recibida" -> "Recibida"
    "parcial" -> "Recibida parcial"
    "cancelada" -> "Cancelada"
    "borrador" -> "Borrador"
    else -> s ?: "—"
}

/** Tarjeta de un artículo del proveedor: alias y costo. */
@Composable
private fun ArticuloCard(a: Map<String, Any?>, onClick: () -> Unit) {
    // El costo puede llegar como número o como texto numérico; sin costo no se muestra monto.
    val costo = (a["costo"] as? Number)?.toDouble() ?: (a["costo"] as? String)?.toDoubleOrNull()
    // The whole card is clickable and calls onClick with no arguments, so the caller decides which
    // id to open.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Inventory2, null, tint = Abior.accentPrimary, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(10.dp))
            // A missing or non-string alias shows as empty text, while the weight still pushes the
            // cost to the right edge.
            Text(a["alias"] as? String ?: "", modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (costo != null) {
                Text(formatMoney(costo), color = Abior.accentPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
