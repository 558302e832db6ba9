/*
 * Shows one entity's secondary market of share offers: it fetches offers, transactions and the
 * entity alias through ApiClient, shows them as two tabs of cards, and opens dialogs to publish a
 * sale offer, buy from an offer or cancel one. A LaunchedEffect keyed on entidadId and an integer
 * refresh counter does the loading. Publishing and cancelling bump that counter, and the buy
 * helper receives its state holder; each bump reruns the load with a no-cache header value. Offers
 * and transactions travel as untyped maps, read by the cards through safe casts with defaults.
 * Dialog inputs live in MutableState holders that helper composables and small getter/setter
 * functions share.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTabRow
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import art.abior.android.ui.shared.NotificationBellAuto
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import kotlin.text.take
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import art.abior.android.data.model.CrearOfertaRequest
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.horizontalScroll
import java.text.NumberFormat
import java.util.Locale

/**
 * Owns every piece of list, tab and dialog state for one entidadId. Only the load effect is keyed
 * on the id, so a new id refetches the lists. The remembered tab, dialog flags and selection carry
 * over to the new id.
 */
@Composable
fun MercadoSecundarioScreen(
    entidadId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    // Captured once during composition so the coroutines launched later by the buy and cancel
    // callbacks can still show toasts.
    val context = LocalContext.current
    // Coroutines launched here for buying and cancelling belong to this composition and are
    // cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()

    // The holder is kept by name, next to the delegated var below, because
    // crearYEjecutarCompraSecundaria receives holders rather than plain values. Both names read
    // and write the same state.
    val refreshKeyState = remember { mutableStateOf(0) }
    var refreshKey by refreshKeyState
    // Only 0 and 1 have content below; any other value shows just the bottom spacer.
    var selectedTab by remember { mutableStateOf(0) } // 0=Ofertas, 1=Transacciones
    // Offers stay as raw JSON maps; OfertaCard and OfertaAccionDialog each pull their own keys
    // with safe casts.
    var ofertas by remember { mutableStateOf(emptyList<Map<String, Any>>()) }
    var transacciones by remember { mutableStateOf(emptyList<Map<String, Any>>()) }
    // Starts true so the first frame shows the spinner instead of the empty-state hints.
    var loadingList by remember { mutableStateOf(true) }
    var entidadAlias by remember { mutableStateOf("") }
    var publicarOpen by remember { mutableStateOf(false) }
    // Non-null while OfertaAccionDialog is open for that offer; setting it back to null closes the
    // dialog.
    val ofertaSeleccionadaState = remember { mutableStateOf<Map<String, Any?>?>(null) }
    var ofertaSeleccionada by ofertaSeleccionadaState

    // Carga inicial y re-fetch al publicar/aceptar/cancelar ofertas.
    LaunchedEffect(entidadId, refreshKey) {
        // Each reload, manual or after a publish or cancel, replaces the whole list area with the
        // spinner until the fetches finish.
        loadingList = true
        try {
            val api = ApiClient.api
            // refreshKey is 0 only on the first load, so that load passes null and every later
            // reload passes "no-cache". For example, after one refresh tap refreshKey is 1 and
            // both list calls send "no-cache".
            val never = if (refreshKey > 0) "no-cache" else null
            // Offers and then transactions are fetched one after the other on the IO dispatcher. A
            // non-successful response leaves that list as it was, so older rows stay visible,
            // while an exception skips the rest of the block and shows the toast.
            val rOf = withContext(Dispatchers.IO) { api.listOfertas(entidadId = entidadId, cacheControl = never) }
            if (rOf.isSuccessful) ofertas = rOf.body()?.results ?: emptyList()
            val rTx = withContext(Dispatchers.IO) { api.listTransacciones(entidadId = entidadId, cacheControl = never) }
            if (rTx.isSuccessful) transacciones = rTx.body()?.results ?: emptyList()
            // Alias de la entidad (best-effort).
            try {
                // The alias call has its own try, so a failure here is swallowed: it neither shows
                // the toast nor undoes the lists already assigned above.
                val rEnt = withContext(Dispatchers.IO) { api.getEntidad(entidadId) }
                if (rEnt.isSuccessful) {
                    // The body is read as a map; a missing or non-string "alias" leaves the
                    // subtitle hidden because the top bar shows it only when non-empty.
                    entidadAlias = rEnt.body()?.get("alias") as? String ?: ""
                }
            } catch (_: Exception) { /* silencioso */ }
        } catch (e: Exception) {
            // The exception message is shown when present, otherwise a generic load error.
            Toast.makeText(context, e.message ?: "Error al cargar mercado", Toast.LENGTH_LONG).show()
        }
        // Runs after both the success path and a caught exception, so a failed load still leaves
        // the spinner for the lists or hints.
        loadingList = false
    }

    // A Box is used so the publish FAB can float over the bottom end of the scrolling column.
    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar(
                content = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "Mercado Secundario", style = MaterialTheme.typography.titleMedium)
                        if (entidadAlias.isNotEmpty()) {
                            Text(
                                text = entidadAlias,
                                style = MaterialTheme.typography.bodySmall,
                                color = Abior.textSecondary,
                            )
                        }
                    }
                    IconButton(onClick = { refreshKey++ }) {
                        // Tapping increments refreshKey, which restarts the LaunchedEffect above
                        // with the no-cache value.
                        Icon(Icons.Default.Refresh, contentDescription = "Recargar", tint = Abior.accentPrimary)
                    }
                },
            )

            // Métricas (best-effort).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The chips count whatever the lists currently hold, every returned offer
                // regardless of its estado, and keep the old counts when a fetch fails.
                StatChip("Ofertas activas", "${ofertas.size}")
                StatChip("Transacciones", "${transacciones.size}")
            }

            // AbiorTabRow works with string keys, so the index is sent as "0"/"1" and parsed back;
            // an unparseable key falls back to tab 0.
            AbiorTabRow(
                tabs = listOf("0" to "Ofertas activas", "1" to "Transacciones"),
                selected = selectedTab.toString(),
                onSelect = { idx -> selectedTab = idx.toIntOrNull() ?: 0 },
            )

            // The tab row stays visible while loading; only the content area below it is replaced.
            if (loadingList) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                ) {
                    when (selectedTab) {
                        0 -> {
                            // An empty list shows a hint that points the user to the FAB.
                            if (ofertas.isEmpty()) {
                                EmptyHint(
                                    icon = Icons.Outlined.Storefront,
                                    title = "Sin ofertas activas",
                                    subtitle = "Publica la primera oferta de venta con el boton + abajo.",
                                )
                            } else {
                                // Tapping a card stores that offer map, which opens
                                // OfertaAccionDialog at the bottom of this function.
                                ofertas.forEach { of ->
                                    OfertaCard(oferta = of, onClick = { ofertaSeleccionada = of })
                                }
                            }
                        }
                        1 -> {
                            if (transacciones.isEmpty()) {
                                EmptyHint(
                                    icon = Icons.Outlined.SwapHoriz,
                                    title = "Sin transacciones",
                                    subtitle = "Las transacciones se registran al ejecutar una compra-venta o al cerrar una ronda.",
                                )
                            } else {
                                // Each map goes to the map-based TransaccionCard overload, which
                                // resolves display values with fallbacks.
                                transacciones.forEach { tx -> TransaccionCard(t = tx) }
                            }
                        }
                    }
                    Spacer(Modifier.height(80.dp)) // espacio para el FAB
                }
            }
        }

        // FAB de publicar oferta.
        FloatingActionButton(
            onClick = { publicarOpen = true },
            containerColor = Abior.accentPrimary,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp),
        ) {
            // No content description is given, so screen readers get no label for this button.
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }

    // The dialogs are composed after the Box, outside the layout; AlertDialog draws in its own
    // window, so their position in the tree doesn't matter.
    if (publicarOpen) {
        // On success the dialog closes, refreshKey is bumped to refetch with no-cache, and a
        // confirmation toast is shown.
        PublicarOfertaDialog(
            entidadId = entidadId,
            onDismiss = { publicarOpen = false },
            onPublicado = {
                publicarOpen = false
                refreshKey++
                Toast.makeText(context, "Oferta publicada", Toast.LENGTH_SHORT).show()
            },
        )
    }

    // A local copy lets the null check smart-cast and pins the offer that the callbacks below
    // capture, even if the state changes later.
    val ofSel = ofertaSeleccionada
    if (ofSel != null) {
        OfertaAccionDialog(
            oferta = ofSel,
            entidadId = entidadId,
            onDismiss = { ofertaSeleccionada = null },
            // The dialog hands over the quantity and the buyer's socio: a secundaria transaction
            // between the seller and that socio, executed at once.
            onComprar = { qty, socioComprador ->
                scope.launch {
                    // The state holders, not their values, are passed so the suspend function can
                    // write back to the selection and refresh counter after the screen has
                    // recomposed.
                    crearYEjecutarCompraSecundaria(ofSel, socioComprador, qty, context, ofertaSeleccionadaState, refreshKeyState)
                }
            },
            onCancelar = {
                scope.launch {
                    try {
                        // An offer without a string "id" makes the cancel tap do nothing, with no
                        // toast.
                        val id = ofSel["id"] as? String
                        if (id != null) {
                            // The cancel call runs on the IO dispatcher; the rest continues on the
                            // scope's dispatcher.
                            val r = withContext(Dispatchers.IO) { ApiClient.api.cancelarOferta(id) }
                            if (r.isSuccessful) {
                                // Only on success is the selection cleared, which closes the
                                // dialog, and the list reloaded.
                                ofertaSeleccionada = null
                                refreshKey++
                                Toast.makeText(context, "Oferta cancelada", Toast.LENGTH_SHORT).show()
                            } else {
                                // On failure the dialog stays open and the toast carries the HTTP
                                // status code.
                                Toast.makeText(context, "Error al cancelar: codigo ${r.code()}", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Network or parsing exceptions land here; the dialog stays open.
                        Toast.makeText(context, e.message ?: "Error desconocido", Toast.LENGTH_LONG).show()
                    }
                }
            },
        )
    }
}

/**
 * Empty-state block: a muted 48dp icon over a title and a centered subtitle, with vertical padding
 * so it sits clear of the tab row.
 */
@Composable
private fun EmptyHint(icon: ImageVector, title: String, subtitle: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = Abior.textMuted)
        Spacer(Modifier.height(8.dp))
        Text(text = title, style = MaterialTheme.typography.bodyLarge, color = Abior.textSecondary)
        Spacer(Modifier.height(4.dp))
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = Abior.textMuted,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
    }
}

/**
 * Pill-shaped metric with the value first in the accent color, followed by its muted label.
 */
@Composable
private fun StatChip(label: String, value: String) {
    Surface(shape = RoundedCornerShape(20.dp), color = Abior.bgSurface, tonalElevation = 0.dp) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(text = value, style = MaterialTheme.typography.bodyMedium, color = Abior.accentPrimary)
            Spacer(Modifier.width(6.dp))
            Text(text = label, style = MaterialTheme.typography.bodySmall, color = Abior.textMuted)
        }
    }
}

// Mercado Secundario — ofertas de venta de acciones entre socios.

@Composable
private fun RowScope.topBarContent(
    onBack:           () -> Unit,
    entidadAlias:     MutableState<String>,
    refreshKey:       MutableState<Int>,
) {
    // Top-bar content with a RowScope receiver so Modifier.weight can push the bell and refresh
    // buttons to the end. Alias and refresh counter come in as holders rather than plain values.
    IconButton(onClick = onBack) {
        Text("←", color = Abior.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
    Column(modifier = Modifier.weight(1f)) {
        Text("Mercado Secundario", color = Abior.textPrimary,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        // isNotBlank hides an alias that is only whitespace.
        if (entidadAlias.value.isNotBlank())
            Text(entidadAlias.value, color = Abior.textMuted, fontSize = 12.sp)
    }
    NotificationBellAuto()
    // The click lambda is remembered so recompositions reuse one instance; it increments the
    // caller's holder, which reloads only if that holder keys the caller's load effect.
    IconButton(onClick = remember { { refreshKey.value++ } }) {
        Text("↻", color = Abior.textPrimary, fontSize = 18.sp)
    }
}

// Closes the publish dialog, reloads the list and confirms to the user.
private fun onOfertaPublicada(
    context:      Context,
    publicarOpen: MutableState<Boolean>,
    refreshKey:   MutableState<Int>,
) {
    // The dialog is closed before the counter is bumped, so the reload starts with the dialog
    // already gone.
    publicarOpen.value = false
    refreshKey.value++
    Toast.makeText(context, "Oferta publicada", Toast.LENGTH_SHORT).show()
}

/**
 * Map-based offer card: resolves display values from the JSON map and hands them to
 * OfertaCardContent inside a clickable surface.
 */
@Composable
private fun OfertaCard(oferta: Map<String, Any>, onClick: () -> Unit) {
    val socioVendedor  = oferta["socio_vendedor_alias"] as? String ?: "—"
    val accionAlias    = oferta["accion_alias"] as? String ?: "Accion"
    val serie          = oferta["accion_serie"] as? String ?: ""
    // Missing or non-numeric counts become 0; JSON numbers may arrive as any Number subtype, so
    // they are widened via Number rather than cast to Int.
    val cantOfrecida   = (oferta["cantidad_ofrecida"] as? Number)?.toInt() ?: 0
    val cantVendida    = (oferta["cantidad_vendida"] as? Number)?.toInt() ?: 0
    // When the server omits cantidad_disponible it is derived: offered 100 and sold 30 give 70
    // available.
    val cantDisponible = (oferta["cantidad_disponible"] as? Number)?.toInt() ?: (cantOfrecida - cantVendida)
    val precio         = (oferta["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    // The total is the value of the remaining shares, not of the full offer: 70 available at 12.5
    // give 875.0.
    val total          = cantDisponible * precio
    // The human-readable estado_display wins, then the raw estado code, then a dash.
    val estadoDisplay  = oferta["estado_display"] as? String
        ?: oferta["estado"] as? String ?: "—"

    // clickable comes after padding, so the 4dp vertical gaps between cards are not part of the
    // touch area.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        OfertaCardContent(total, accionAlias, serie, socioVendedor, estadoDisplay, cantDisponible, precio)
    }
}

/**
 * Positional-argument variant of the offer card: it takes already resolved values, uses Surface's
 * own onClick and adds an accent border over a translucent fill. The total is shown as passed, not
 * recomputed from the amount and price.
 */
@Composable
@Suppress("UNUSED_PARAMETER")
private fun OfertaCard(
    id: Int,
    socioVendedor: String,
    accionAlias: String,
    serie: String,
    cantDisponible: Int,
    precio: Double,
    estadoDisplay: String,
    total: Double,
    onClick: () -> Unit,
) {
    // Surface's onClick overload makes the whole card the touch target and gives it the Material
    // click handling.
    Surface(
        onClick = { onClick() },
        shape = RoundedCornerShape(CardRadius),
        color = Color(0xFF0B1422).copy(alpha = 0.85f),
        border = BorderStroke(1.dp, Abior.accentPrimary.copy(alpha = 0.45f)),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // alias primero, serie entre parentésis, vendedor abajo.
                    val titulo = if (serie.isNotBlank()) "$accionAlias ($serie)" else accionAlias
                    Text(
                        titulo,
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "Vende: $socioVendedor",
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                    )
                }
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Abior.accentPrimary.copy(alpha = 0.15f),
                ) {
                    Text(
                        text = estadoDisplay,
                        color = Abior.textSecondary,
                        fontSize = 10.sp,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Amount available on the left takes the free width; the unit price sits at the end.
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    "$cantDisponible acciones disponibles",
                    color = Abior.textSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "$" + fmtMoney(precio) + " c/u",
                    color = Abior.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // Total line under the row, formatted by fmtMoney with two decimals.
            Text(
                "Total: $" + fmtMoney(total),
                color = Color(0xFF4CAF50),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Shared text of the estado chip; the callers wrap it in the tinted rounded Surface, so this draws
 * only the label.
 */
@Composable
private fun ofertaCardEstado(estadoDisplay: String) {
    Text(
        estadoDisplay,
        color = Abior.accentPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/**
 * Map-based transaction card: resolves every display value from the JSON map with fallbacks and
 * passes them to transaccionCardContent.
 */
@Composable
private fun TransaccionCard(t: Map<String, Any>) {
    val tipoDisplay = (t["tipo_display"] as? String) ?: (t["tipo"] as? String) ?: "—"
    val accion = (t["accion_alias"] as? String) ?: "Accion"
    val serie = (t["accion_serie"] as? String) ?: ""
    val vendedor = (t["socio_vendedor_alias"] as? String) ?: "—"
    val comprador = (t["socio_comprador_alias"] as? String) ?: "—"
    val cant = (t["cantidad"] as? Number)?.toInt() ?: 0
    // The unit price is taken from precio_unitario first, then from precio_por_accion, then 0.0.
    val precio = (t["precio_unitario"] as? Number)?.toDouble()
        ?: (t["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    // A server-provided monto_total wins; otherwise the total is derived, e.g. 5 shares at 20.0
    // give 100.0.
    val total = (t["monto_total"] as? Number)?.toDouble() ?: cant * precio
    val estadoDisplay = (t["estado_display"] as? String) ?: (t["estado"] as? String) ?: "—"
    // Keeps only the first 10 characters of created_at, the date part when it is an ISO-8601
    // timestamp; a missing value hides the date.
    val fecha = (t["created_at"] as? String)?.take(10) ?: ""

    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    ) {
        transaccionCardContent(
            vendedor = vendedor, comprador = comprador, accion = accion, serie = serie,
            tipoDisplay = tipoDisplay, estadoDisplay = estadoDisplay, cant = cant,
            precio = precio, total = total, fecha = fecha,
        )
    }
}

/**
 * Typed transaction card: maps the tipo and estado codes to Spanish labels and shows the fields of
 * MercadoSecundarioTransaccion as given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransaccionCard(t: MercadoSecundarioTransaccion) {
    // Only the exact code "COMPRA" gets the purchase label; every other tipo, including unknown
    // ones, shows the user-to-user sale label.
    val tipoDisplay = if (t.tipo == "COMPRA") "Compra de vendedores" else "Venta entre usuarios"
    // Both pending codes share one label; an unrecognised estado is shown as its raw code.
    val estadoDisplay = when (t.estado) {
        "PENDIENTE", "PENDIENTE_ACEPTACION" -> "Esperando aceptación"
        "PROPUESTA_CONTRA" -> "Contra-propuesta"
        "APROBADA" -> "Aprobada"
        "RECHAZADA" -> "Rechazada"
        "CANCELADA" -> "Cancelada"
        "EJECUTADA" -> "Ejecutada"
        else -> t.estado
    }
    // The total comes from the model as is, so the line below prints cantidad × precioUnitario =
    // total without checking that they agree.
    val totalUsd = t.total
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Abior.bgElevated),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, Abior.borderDefault),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        t.accionNombre + (if (t.accionSerie.isNotBlank()) " (${t.accionSerie})" else ""),
                        color = Abior.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        tipoDisplay,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
                Surface(
                    color = Abior.accentPrimary.copy(alpha = .15f),
                    shape = RoundedCornerShape(6.dp),
                ) {
                    Text(
                        estadoDisplay,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = Abior.accentPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "De ${t.vendedor} → ${t.comprador}",
                color = Abior.textSecondary,
                fontSize = 12.sp,
            )
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    "${t.cantidad} × $${fmtMoney(t.precioUnitario)} = $${fmtMoney(totalUsd)}",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The date text is left out when fecha is blank.
                if (t.fecha.isNotBlank()) {
                    Text(
                        t.fecha,
                        color = Abior.textMuted,
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}

/**
 * Dialog for publishing a sale offer. It loads the shares and partners of the entity for the
 * pickers, collects four inputs, and hands them to confirmButtonContent, which validates and sends
 * crearOferta. onPublicado runs only after a successful response.
 */
@Composable
fun PublicarOfertaDialog(
    entidadId: String,
    onDismiss: () -> Unit,
    onPublicado: () -> Unit,
    socioVendedorIdInicial: String? = null
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Inputs are kept as MutableState holders rather than delegated vars so the helper composables
    // below can both read and write them.
    val accionId = remember { mutableStateOf("") }
    val accionAlias = remember { mutableStateOf("") }
    // A preset seller id fills socioId right away; its alias is looked up after the partner list
    // loads.
    val socioId = remember { mutableStateOf(socioVendedorIdInicial ?: "") }
    val socioAlias = remember { mutableStateOf("") }
    val cantidad = remember { mutableStateOf("") }
    val precioUnitario = remember { mutableStateOf("") }
    val enviando = remember { mutableStateOf(false) }
    val acciones = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val socios = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val loadingPickers = remember { mutableStateOf(true) }

    // Keyed on entidadId, so the picker lists load once per dialog opening and again only if the
    // id changes.
    LaunchedEffect(entidadId) {
        loadingPickers.value = true
        try {
            val api = ApiClient.api
            // Shares are fetched first and partners second, both on the IO dispatcher; an
            // exception in the first skips the partner fetch.
            val accRes = withContext(Dispatchers.IO) { api.listAcciones(entidadId = entidadId) }
            if (accRes.isSuccessful) {
                acciones.value = accRes.body()?.results ?: emptyList()
            }
            val socRes = withContext(Dispatchers.IO) { api.listSocios(entidadId = entidadId) }
            if (socRes.isSuccessful) {
                // Partner DTOs are reduced to id/alias maps so both pickers handle the same map
                // shape. Afterwards, if a preset seller id was given and is found in this list,
                // its alias fills the seller field; if it is not found, socioId stays set while
                // the field shows blank.
                socios.value = (socRes.body()?.results ?: emptyList()).map { s ->
                    mapOf("id" to s.id, "alias" to s.alias)
                }
            }
            // Preseleccionar alias del vendedor si se pasó ID inicial
            socioVendedorIdInicial?.let { id ->
                socios.value.find { it["id"] == id }?.let { socioAlias.value = it["alias"] as? String ?: "" }
            }
        } catch (e: Exception) {
            // The exception message is shown when present, otherwise a generic list-loading error.
            Toast.makeText(ctx, e.message ?: "Error al cargar listas", Toast.LENGTH_LONG).show()
        }
        // Cleared after both success and a caught exception, which removes the loading line from
        // the dialog body.
        loadingPickers.value = false
    }

    // Both buttons and the body are delegated to helpers that share the holders created above.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            confirmButtonContent(scope, onPublicado, ctx, enviando, accionId, socioId, cantidad, precioUnitario)
        },
        dismissButton = {
            dismissButtonContent(onDismiss)
        },
        title = { Text("Publicar oferta") },
        text = {
            textContent(loadingPickers, acciones, accionId, accionAlias, precioUnitario, socios, socioId, socioAlias, cantidad)
        }
    )
}

/**
 * Submit button for PublicarOfertaDialog: validates the inputs in a fixed order, then posts a
 * CrearOfertaRequest and reports the result. The button is disabled while a request is in flight.
 */
@Composable
private fun confirmButtonContent(scope: kotlinx.coroutines.CoroutineScope, onPublicado: () -> Unit, ctx: android.content.Context, enviandoState: androidx.compose.runtime.MutableState<Boolean>, accionId: androidx.compose.runtime.MutableState<String>, socioId: androidx.compose.runtime.MutableState<String>, cantidad: androidx.compose.runtime.MutableState<String>, precioUnitario: androidx.compose.runtime.MutableState<String>) {
    Button(
        onClick = {
            val c = cantidad.value.toDoubleOrNull() ?: 0.0
            val p = precioUnitario.value.toDoubleOrNull() ?: 0.0
            when {
                // Checks run in order and only the first failure is reported: share, seller,
                // amount, then price.
                accionId.value.isBlank() -> Toast.makeText(ctx, "Elige la acción", Toast.LENGTH_SHORT).show()
                socioId.value.isBlank() -> Toast.makeText(ctx, "Elige el socio vendedor", Toast.LENGTH_SHORT).show()
                // Text that doesn't parse counts as 0, so "abc" or an empty field fails here with
                // the "greater than 0" message, as does "-3".
                c <= 0 -> Toast.makeText(ctx, "Cantidad debe ser mayor que 0", Toast.LENGTH_SHORT).show()
                p <= 0 -> Toast.makeText(ctx, "Precio unitario debe ser mayor que 0", Toast.LENGTH_SHORT).show()
                else -> {
                    scope.launch {
                        // Set inside the coroutine, so the button turns disabled and shows
                        // "Publicando…" from the next frame on.
                        enviandoState.value = true
                        try {
                            // Both timestamps are ISO-8601 with offset, taken from the device
                            // clock; the expiry is 30 days after the creation time.
                            val now = java.time.OffsetDateTime.now().toString()
                            val expira = java.time.OffsetDateTime.now().plusDays(30).toString()
                            val res = withContext(Dispatchers.IO) {
                                ApiClient.api.crearOferta(
                                    CrearOfertaRequest(
                                        idAccion = accionId.value,
                                        idSocioVendedor = socioId.value,
                                        cantidad = c,
                                        precioUnitario = p,
                                        fechaCreacion = now,
                                        vencimiento = expira
                                    )
                                )
                            }
                            if (res.isSuccessful) {
                                Toast.makeText(ctx, "Oferta publicada.", Toast.LENGTH_SHORT).show()
                                onPublicado()
                            } else {
                                // The error body can be read only once, so it is read into a
                                // string before being parsed.
                                val body = res.errorBody()?.string()
                                val msg = when {
                                    // For a JSON body like {"detail":"X"} only X is shown. If the
                                    // closing quote-brace is missing, substringBefore returns the
                                    // whole body; a body without "detail" is shown raw, and an
                                    // empty body falls back to the HTTP message.
                                    !body.isNullOrBlank() && body.contains("detail") -> body.substringAfter("detail\":\"").substringBefore("\"}", body)
                                    !body.isNullOrBlank() -> body
                                    else -> res.message()
                                }
                                // The toast is shown on the main dispatcher.
                                withContext(Dispatchers.Main) { Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) { Toast.makeText(ctx, e.message ?: "Error", Toast.LENGTH_LONG).show() }
                        }
                        // Reset after success, error response or exception alike, so the button
                        // becomes usable again.
                        enviandoState.value = false
                    }
                }
            }
        },
        enabled = !enviandoState.value
    ) {
        // The label follows the same flag that disables the button.
        Text(if (enviandoState.value) "Publicando…" else "Publicar oferta")
    }
}

@Composable
private fun dismissButtonContent(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("Cancelar") }
}

/**
 * Body of PublicarOfertaDialog: a read-only dropdown field for the share, a free-text price field,
 * a read-only dropdown field for the seller and a free-text amount field. Selections write both id
 * and alias into the holders.
 */
@Composable
private fun textContent(loadingPickersState: androidx.compose.runtime.MutableState<Boolean>, accionesState: androidx.compose.runtime.MutableState<List<Map<String, Any?>>>, accionId: androidx.compose.runtime.MutableState<String>, accionAlias: androidx.compose.runtime.MutableState<String>, precioUnitario: androidx.compose.runtime.MutableState<String>, sociosState: androidx.compose.runtime.MutableState<List<Map<String, Any?>>>, socioId: androidx.compose.runtime.MutableState<String>, socioAlias: androidx.compose.runtime.MutableState<String>, cantidad: androidx.compose.runtime.MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Publicar oferta pública", fontWeight = FontWeight.Bold)
        Text("Cualquier socio puede adquirir esta oferta comprando desde su entidad.", style = MaterialTheme.typography.bodySmall)
        if (loadingPickersState.value) Text("Cargando acciones y socios…", style = MaterialTheme.typography.bodySmall)
        // Whether each menu is open is local to this composable, remembered across recompositions.
        var expAccion by remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth()) {
            // readOnly with a no-op onValueChange means only the dropdown can change the shown
            // alias.
            OutlinedTextField(
                value = accionAlias.value,
                onValueChange = {},
                label = { Text("Acción *") },
                trailingIcon = {
                    IconButton(onClick = { expAccion = true }) { Text("▼") }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                singleLine = true
            )
            // The menu sits in the same Box as the field, so it opens anchored to it.
            DropdownMenu(expanded = expAccion, onDismissRequest = { expAccion = false }) {
                accionesState.value.forEach { ac ->
                    val id = ac["id"] as? String ?: ""
                    val alias = ac["alias"] as? String ?: ""
                    DropdownMenuItem(
                        text = { Text(alias) },
                        onClick = {
                            accionId.value = id
                            accionAlias.value = alias
                            expAccion = false
                        }
                    )
                }
            }
        }
        OutlinedTextField(
            value = precioUnitario.value,
            onValueChange = { precioUnitario.value = it },
            label = { Text("Precio unitario *") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        var expSocio by remember { mutableStateOf(false) }
        // The seller menu lists every loaded partner as given; no filtering happens here.
        val sociosSinAccion = sociosState.value
        Box(modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = socioAlias.value,
                onValueChange = {},
                label = { Text("Socio vendedor *") },
                trailingIcon = {
                    IconButton(onClick = { expSocio = true }) { Text("▼") }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                singleLine = true
            )
            DropdownMenu(expanded = expSocio, onDismissRequest = { expSocio = false }) {
                sociosSinAccion.forEach { so ->
                    val id = so["id"] as? String ?: ""
                    val alias = so["alias"] as? String ?: ""
                    DropdownMenuItem(
                        text = { Text(alias) },
                        onClick = {
                            socioId.value = id
                            socioAlias.value = alias
                            expSocio = false
                        }
                    )
                }
            }
        }
        // Like the price, the amount accepts any text and is validated only on submit.
        OutlinedTextField(
            value = cantidad.value,
            onValueChange = { cantidad.value = it },
            label = { Text("Cantidad *") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
    }
}

/**
 * Getter and setter pairs over the dialog's MutableState holders; publicarOfertaDialogBody and
 * publicarOfertaButton read and write state only through them.
 */
private fun accionIdValue(accionId: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (accionId.value)
    return result
}

private fun setAccionId(accionId: MutableState<String>, value: String) {
    accionId.value = value
}

private fun accionAliasValue(accionAlias: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (accionAlias.value)
    return result
}

private fun setAccionAlias(accionAlias: MutableState<String>, value: String) {
    accionAlias.value = value
}

private fun socioIdValue(socioId: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (socioId.value)
    return result
}

private fun setSocioId(socioId: MutableState<String>, value: String) {
    socioId.value = value
}

private fun socioAliasValue(socioAlias: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (socioAlias.value)
    return result
}

private fun setSocioAlias(socioAlias: MutableState<String>, value: String) {
    socioAlias.value = value
}

private fun cantidadValue(cantidad: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (cantidad.value)
    return result
}

private fun setCantidad(cantidad: MutableState<String>, value: String) {
    cantidad.value = value
}

private fun precioValue(precio: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (precio.value)
    return result
}

private fun setPrecio(precio: MutableState<String>, value: String) {
    precio.value = value
}

private fun submittingValue(submitting: MutableState<Boolean>): Boolean {
    @Suppress("UNCHECKED_CAST")
    val result = (submitting.value)
    return result
}

private fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean) {
    submitting.value = value
}

/**
 * The cast is to the holder's own declared type, so it returns the stored list as is.
 */
private fun accionesValue(acciones: MutableState<List<Map<String, Any?>>>): List<Map<String, Any?>> {
    @Suppress("UNCHECKED_CAST")
    val result = (acciones.value as List<Map<String, Any?>>)
    return result
}

private fun setAcciones(acciones: MutableState<List<Map<String, Any?>>>, value: List<Map<String, Any?>>) {
    acciones.value = value
}

private fun sociosValue(socios: MutableState<List<Map<String, Any?>>>): List<Map<String, Any?>> {
    @Suppress("UNCHECKED_CAST")
    val result = (socios.value as List<Map<String, Any?>>)
    return result
}

private fun setSocios(socios: MutableState<List<Map<String, Any?>>>, value: List<Map<String, Any?>>) {
    socios.value = value
}

private fun loadingPickersValue(loadingPickers: MutableState<Boolean>): Boolean {
    @Suppress("UNCHECKED_CAST")
    val result = (loadingPickers.value)
    return result
}

private fun setLoadingPickers(loadingPickers: MutableState<Boolean>, value: Boolean) {
    loadingPickers.value = value
}

/**
 * Contenido del dialog para publicar una oferta: pickers de accion y socio,
 * o un indicador de carga mientras se cargan, y los campos de cantidad y precio.
 */
@Composable
private fun publicarOfertaDialogBody(
        socios: MutableState<List<Map<String, Any?>>>,
        loadingPickers: MutableState<Boolean>,
        acciones: MutableState<List<Map<String, Any?>>>,
        accionId: MutableState<String>,
        accionAlias: MutableState<String>,
        precio: MutableState<String>,
        cantidad: MutableState<String>,
        socioId: MutableState<String>,
        socioAlias: MutableState<String>,
    ) {
    // The picker list is read from the holders on every recomposition, so new data in them redraws
    // the chips.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While the pickers load, only a small centered spinner is shown in place of the whole
        // form.
        if (loadingPickersValue(loadingPickers)) {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Abior.accentPrimary,
                )
            }
        } else {
            androidx.compose.material3.Text(
                text = "Accion",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            // Choosing a share stores its id and alias and may pre-fill the price.
            AccionPickerRow(
                items = accionesValue(acciones),
                selectedId = accionIdValue(accionId),
                onSelect = { id, alias, valor ->
                    setAccionId(accionId, id)
                    setAccionAlias(accionAlias, alias)
                    // Pre-rellena el precio con el valor_mercado si esta vacio
                    if (precioValue(precio).isBlank() && valor != null) {
                        // Pre-fill happens only when the price is blank and the share has a market
                        // value: a value of 15.0 becomes the text "15.0". A price the user already
                        // typed is kept.
                        setPrecio(precio, valor.toString())
                    }
                },
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            androidx.compose.material3.Text(
                text = "Vendedor (socio)",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            // The seller picker writes id and alias together, the same as selectSocio.
            SocioPickerRow(
                items = sociosValue(socios),
                selectedId = socioIdValue(socioId),
                onSelect = { id, alias ->
                    setSocioId(socioId, id)
                    setSocioAlias(socioAlias, alias)
                },
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            // Cantidad y precio como input numérico
            androidx.compose.material3.OutlinedTextField(
                value = cantidadValue(cantidad),
                onValueChange = { filterCantidadInput(cantidad, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { androidx.compose.material3.Text("Cantidad (euros nominales)") },
                singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            // Decimal keyboard for precio, unlike the Number keyboard for cantidad; each
            // onValueChange passes the raw text through filterPrecioInput or
            // filterCantidadInput, so any filtering lives there rather than here.
            androidx.compose.material3.OutlinedTextField(
                value = precioValue(precio),
                onValueChange = { filterPrecioInput(precio, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { androidx.compose.material3.Text("Precio por unidad (€)") },
                singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Decimal,
                ),
            )
        }
    }
}

// This file is one slice of the top-level functions of the secondary-market screen. It covers the
// publish-offer button and its input filters, the cancel button, and the buy-offer dialog. The
// helpers below live in other slices and are used here with these signatures:
//   fun accionIdValue(accionId: MutableState<String>): String
//   fun socioIdValue(socioId: MutableState<String>): String
//   fun setSocioId(socioId: MutableState<String>, value: String)
//   fun setSocioAlias(socioAlias: MutableState<String>, value: String)
//   fun submittingValue(submitting: MutableState<Boolean>): Boolean
//   fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean)
//   fun cantidadValue(cantidad: MutableState<String>): String
//   fun setCantidad(cantidad: MutableState<String>, value: String)
//   fun precioValue(precio: MutableState<String>): String
//   fun setPrecio(precio: MutableState<String>, value: String)
//   fun setSocios(socios: MutableState<List<Map<String, Any?>>>, list: List<Map<String, Any?>>)
//   suspend fun submitOferta(onPublicado: () -> Unit, context: Context, accionId: MutableState<String>, socioId: MutableState<String>, cantidad: MutableState<String>, precio: MutableState<String>, submitting: MutableState<Boolean>)
//   suspend fun obtenerSociosPorEntidad(entidadId: String): Response<PaginatedResponse<SocioDto>>
//   @Composable fun OfertaAccionButton(cantidad: Int, cantDisponible: Int, onComprar: (Int, String) -> Unit, socioId: MutableState<String>)
//   @Composable fun OfertaAccionDialogBotones(onCancelar: () -> Unit, onDismiss: () -> Unit)
//   @Composable fun OfertaAccionDialogContent(accion: String, serie: String, socioVendedor: String, cantDisponible: Int, precio: Double, cantidad: Int, total: Double, cantidadStr: MutableState<String>, socios: List<Map<String, Any?>>, socioId: MutableState<String>, socioAlias: MutableState<String>)

// ── PublicarOfertaDialog ──────────────────────────────────────────────────────

fun selectSocio(socioId: MutableState<String>, socioAlias: MutableState<String>, id: String, alias: String) {
    // Id and alias are written as a pair so the picker highlight and the shown name stay in step.
    setSocioId(socioId, id)
    setSocioAlias(socioAlias, alias)
}

/**
 * Strips everything but digits, so "1,5" becomes "15" and a minus sign or decimal point is
 * dropped.
 */
fun filterCantidadInput(cantidad: MutableState<String>, input: String) {
    setCantidad(cantidad, input.filter { it.isDigit() })
}

/**
 * Keeps digits and dots only: "$12.50" becomes "12.50", and "12,50" becomes "1250".
 */
fun filterPrecioInput(precio: MutableState<String>, input: String) {
    setPrecio(precio, input.filter { it.isDigit() || it == '.' })
}

/**
 * Publish button that is enabled only when no request is running and all four inputs are
 * non-blank. Its onClick hands them to submitOferta. Amount and price are checked only for
 * blankness here, not parsed.
 */
@Composable
fun publicarOfertaButton(
    scope: CoroutineScope,
    onPublicado: () -> Unit,
    context: Context,
    submitting: MutableState<Boolean>,
    accionId: MutableState<String>,
    socioId: MutableState<String>,
    cantidad: MutableState<String>,
    precio: MutableState<String>,
) {
    // All five conditions must hold; for example, a chosen share and seller with amount "10" but
    // an empty price leave the button disabled.
    val enabled = !submittingValue(submitting) && accionIdValue(accionId).isNotBlank() &&
        socioIdValue(socioId).isNotBlank() && cantidadValue(cantidad).isNotBlank() &&
        precioValue(precio).isNotBlank()
    // The lambda is rebuilt only when scope, onPublicado or context change. The holders it
    // captures are read when the coroutine runs, so they need not be keys.
    val onClick: () -> Unit = remember(scope, onPublicado, context) {
        {
            // Submitting is set before the launch so the button disables and relabels at once,
            // which blocks a second tap from publishing twice; submitOferta receives the
            // same state to clear it.
            setSubmitting(submitting, true)
            scope.launch {
                submitOferta(onPublicado, context, accionId, socioId, cantidad, precio, submitting)
            }
        }
    }
    // enabled and the label both follow submitting, which is set on tap.
    TextButton(onClick = onClick, enabled = enabled) {
        Text(if (submittingValue(submitting)) "Publicando..." else "Publicar")
    }
}

@Composable
fun publicarOfertaCancel(onDismiss: () -> Unit) {
    // Passes onDismiss as TextButton's onClick, so this only closes the dialog.
    TextButton(onDismiss) { Text("Cancelar") }
}

// ── OfertaAccionDialog ────────────────────────────────────────────────────────

@Composable
private fun OfertaAccionDialog(
    oferta: Map<String, Any?>,
    entidadId: String,
    onDismiss: () -> Unit,
    onComprar: (Int, String) -> Unit,
    onCancelar: () -> Unit,
) {
    // Reads the offer map once per recomposition; no state is derived from it.
    val context = LocalContext.current
    // Unlike OfertaCard, there is no fallback to offered minus sold: a missing value gives 0, and
    // the empty range 1..0 keeps Comprar disabled.
    val cantDisponible = (oferta["cantidad_disponible"] as? Number)?.toInt() ?: 0
    val precio = (oferta["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    val socioVendedor = oferta["socio_vendedor_alias"] as? String ?: "—"
    val accion = oferta["accion_alias"] as? String ?: "Accion"
    val serie = oferta["accion_serie"] as? String ?: ""

    // The holders live only while the dialog is shown, so each opening starts with an empty amount
    // and no buyer chosen.
    val cantidadStr = remember { mutableStateOf("") }
    val socioId = remember { mutableStateOf("") }
    val socioAlias = remember { mutableStateOf("") }
    val socios = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }

    // Fetches the buyer candidates once per entidadId. A failed response or exception leaves the
    // list empty, so no buyer chip can be chosen and Comprar stays disabled.
    LaunchedEffect(entidadId) {
        try {
            // obtenerSociosPorEntidad is a suspend call, run here on the IO dispatcher.
            val resp = withContext(Dispatchers.IO) { obtenerSociosPorEntidad(entidadId) }
            if (resp.isSuccessful) {
                // Partner DTOs are reduced to id/alias maps so SocioPickerRow can read them.
                setSocios(
                    socios,
                    resp.body()?.results?.map { mapOf("id" to it.id, "alias" to it.alias) } ?: emptyList()
                )
            }
        } catch (_: Exception) {}
    }

    // An empty field or a digit string beyond Int range parses to null and counts as 0.
    val cantidad = cantidadValue(cantidadStr).toIntOrNull() ?: 0
    // Recomputed on each recomposition: "3" at 12.5 per share gives 37.5, and an empty field gives
    // 0.0.
    val total = cantidad * precio

    // The confirm slot holds the buy button; the dismiss slot holds both the cancel-offer and
    // close buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Comprar accion") },
        text = {
            OfertaAccionDialogContent(accion, serie, socioVendedor, cantDisponible, precio, cantidad, total, cantidadStr, socios.value, socioId, socioAlias)
        },
        confirmButton = {
            OfertaAccionButton(cantidad, cantDisponible, onComprar, socioId)
        },
        dismissButton = {
            OfertaAccionDialogBotones(onCancelar, onDismiss)
        },
    )
}

// This excerpt of the screen file holds private composables for the share-purchase
// offer dialog: the offer form content and the buy button.
// SocioPickerRow and fmtMoney are declared elsewhere in the file.

@Composable
private fun OfertaAccionDialogContent(
    accion: String, serie: String, socioVendedor: String,
    cantDisponible: Int, precio: Double,
    cantidad: Int, total: Double,
    cantidadStr: MutableState<String>,
    socios: List<Map<String, Any?>>, socioId: MutableState<String>, socioAlias: MutableState<String>
) {
    // Offer summary, amount input, live total and buyer picker. Every value except the two holders
    // comes already computed from OfertaAccionDialog.
    Column {
        Text("$accion${if (serie.isNotBlank()) " ($serie)" else ""}",
            color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("Vendedor: $socioVendedor", color = Abior.textMuted, fontSize = 12.sp)
        Text("Disponible: $cantDisponible @ $${fmtMoney(precio)} c/u",
            color = Abior.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Text("Cantidad a comprar", color = Abior.textMuted, fontSize = 11.sp)
        // Only digits are kept from each edit, so pasted "2.5" becomes "25".
        OutlinedTextField(
            value = cantidadStr.value,
            onValueChange = { v -> v.filter { it.isDigit() }
                .also { cantidadStr.value = it } },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        // The total line appears only once a positive amount is entered.
        if (cantidad > 0) {
            Spacer(Modifier.height(6.dp))
            Text("Total a pagar: $${fmtMoney(total)}",
                color = Color(0xFF4CAF50), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(10.dp))
        Text("Tu socio en esta entidad (comprador)", color = Abior.textMuted, fontSize = 11.sp)
        // Tapping a chip sets both buyer id and alias; the highlight follows socioId.
        SocioPickerRow(items = socios, selectedId = socioId.value) { id, alias ->
            socioId.value = id; socioAlias.value = alias
        }
    }
}

@Composable
private fun OfertaAccionButton(
    cantidad: Int, cantDisponible: Int, onComprar: (Int, String) -> Unit, socioId: MutableState<String>
) {
    // Valid only when the amount is between 1 and the available count inclusive and a buyer is
    // chosen: with 10 available, 0 and 11 are rejected and 10 is accepted.
    val valida = cantidad in 1..cantDisponible && socioId.value.isNotBlank()
    // The buyer id is read when tapped, so the latest picker choice is sent along with the amount.
    TextButton(
        onClick = { onComprar(cantidad, socioId.value) },
        enabled = valida
    ) { Text("Comprar") }
}

// Button row of the offer dialog: cancel the offer, then close.
@Composable
private fun OfertaAccionDialogBotones(onCancelar: () -> Unit, onDismiss: () -> Unit) {
    Row {
        // This button does not close the dialog itself; the screen's onCancelar clears the
        // selection, and with it the dialog, only when the cancel call succeeds.
        TextButton(onClick = onCancelar) {
            Text("Cancelar oferta")
        }
        Spacer(Modifier.width(4.dp))
        TextButton(onClick = onDismiss) {
            Text("Cerrar")
        }
    }
}

// Horizontally scrollable chips, one per share; entries without an id are skipped.
@Composable
private fun AccionPickerRow(
    items: List<Map<String, Any?>>,
    selectedId: String?,
    onSelect: (String, String, Double?) -> Unit,
) {
    // The row scrolls sideways so any number of chips fits. The selected chip is filled with the
    // accent color.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp)
    ) {
        items.forEach { item ->
            val id = item["id"] as? String ?: return@forEach
            val alias = item["alias"] as? String ?: "\u2014"
            val serie = item["serie"] as? String ?: ""
            // The market value is passed to onSelect as nullable; a non-numeric or missing entry
            // gives null, which turns off the price pre-fill.
            val vm = (item["valor_mercado_actual"] as? Number)?.toDouble()
            val label = alias + if (serie.isNotBlank()) " ($serie)" else ""
            // A null selectedId matches no chip, so nothing is highlighted.
            val selected = id == selectedId
            Surface(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .clickable { onSelect(id, alias, vm) },
                shape = RoundedCornerShape(10.dp),
                color = if (selected) Abior.accentPrimary else Abior.bgElevated,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = if (selected) Color.White else Abior.textMuted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

// Horizontally scrollable row of selectable partner chips; entries without an "id" are skipped.
@Composable
private fun SocioPickerRow(
    items: List<Map<String, Any?>>,
    selectedId: String,
    onSelect: (String, String) -> Unit
) {
    // Same chip layout as AccionPickerRow, but the label is the alias only and onSelect gets just
    // id and alias.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 4.dp)
    ) {
        items.forEach { s ->
            val id = s["id"] as? String ?: return@forEach
            val alias = (s["alias"] as? String) ?: "—"
            // The chip whose id equals selectedId is drawn filled; an empty selectedId highlights
            // nothing unless an item's id is also empty.
            val sel = id == selectedId
            Surface(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .clickable { onSelect(id, alias) },
                shape = RoundedCornerShape(10.dp),
                color = if (sel) Abior.accentPrimary else Abior.bgElevated
            ) {
                Text(
                    alias,
                    color = if (sel) Color.White else Abior.textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/**
 * Formats with exactly two decimals in the es-MX locale, so 7 gets two zero decimals and 3.14159
 * is rounded to two. The currency sign is added by the callers.
 */
private fun fmtMoney(v: Double): String {
    // A new formatter is built per call, so no formatter instance is shared between callers.
    val nf = NumberFormat.getNumberInstance(Locale("es", "MX"))
    nf.minimumFractionDigits = 2
    nf.maximumFractionDigits = 2
    return nf.format(v)
}

/**
 * Corner radius used by the positional OfertaCard.
 */
private val CardRadius = 12.dp

/**
 * Cuerpo de la compra de una oferta: la cantidad de acciones y, si lo hay, el texto de
 * contraoferta.
 */
data class AccionOfertaBody(
    val cantidad: Int,
    @SerializedName("contra_oferta") val contraOferta: String? = null,
)

/**
 * Transacción del mercado secundario ya resuelta en texto y números, tal como la muestra
 * TransaccionCard.
 */
data class MercadoSecundarioTransaccion(
    val tipo: String,
    val estado: String,
    val accionNombre: String,
    val accionSerie: String,
    val vendedor: String,
    val comprador: String,
    val cantidad: Int,
    val precioUnitario: Double,
    val total: Double,
    val fecha: String,
)

// Contenido de la tarjeta de oferta: título, vendedor, estado, disponibles, precio y total.
@Composable
private fun OfertaCardContent(
    total: Double,
    accionAlias: String,
    serie: String,
    socioVendedor: String,
    estadoDisplay: String,
    cantDisponible: Int,
    precio: Double,
) {
    /**
     * Same layout as the positional OfertaCard, without the border; the estado label comes from
     * ofertaCardEstado inside a tinted chip.
     */
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (serie.isNotBlank()) "$accionAlias ($serie)" else accionAlias,
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text("Vende: $socioVendedor", color = Abior.textMuted, fontSize = 12.sp)
            }
            Surface(shape = RoundedCornerShape(6.dp), color = Abior.accentPrimary.copy(alpha = 0.15f)) {
                ofertaCardEstado(estadoDisplay)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The available count on the left takes the spare width, and the unit price stays at the
        // end of the row.
        Row(verticalAlignment = Alignment.Top) {
            Text(
                "$cantDisponible acciones disponibles",
                color = Abior.textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f),
            )
            Text("$" + fmtMoney(precio) + " c/u", color = Abior.textSecondary, fontSize = 12.sp)
        }
        Text(
            "Total: $" + fmtMoney(total),
            color = Color(0xFF4CAF50),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// Contenido de la tarjeta de transacción: acción, tipo, estado, partes, importe y fecha.
@Composable
private fun transaccionCardContent(
    vendedor: String,
    comprador: String,
    accion: String,
    serie: String,
    tipoDisplay: String,
    estadoDisplay: String,
    cant: Int,
    precio: Double,
    total: Double,
    fecha: String,
) {
    // Renders the values resolved by the map-based TransaccionCard; the total is shown as passed,
    // so a server monto_total is not checked against amount times price.
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    accion + (if (serie.isNotBlank()) " ($serie)" else ""),
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(tipoDisplay, color = Abior.textMuted, fontSize = 11.sp)
            }
            Surface(shape = RoundedCornerShape(6.dp), color = Abior.accentPrimary.copy(alpha = 0.15f)) {
                ofertaCardEstado(estadoDisplay)
            }
        }
        Spacer(Modifier.height(6.dp))
        // Seller to buyer, with the dash fallbacks from the caller when an alias is missing.
        Text("De $vendedor → $comprador", color = Abior.textSecondary, fontSize = 12.sp)
        Row(verticalAlignment = Alignment.Top) {
            Text(
                "$cant × $${fmtMoney(precio)} = $${fmtMoney(total)}",
                modifier = Modifier.weight(1f),
                color = Color(0xFF4CAF50),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank date, e.g. when created_at was missing, leaves the date text out.
            if (fecha.isNotBlank()) Text(fecha, color = Abior.textMuted, fontSize = 11.sp)
        }
    }
}
