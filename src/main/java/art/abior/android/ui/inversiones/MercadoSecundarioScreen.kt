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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun MercadoSecundarioScreen(
    entidadId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Bumping this key reruns the load effect; any value above 0 also disables caching for that
    // load.
    var refreshKey by remember { mutableStateOf(0) }
    // Tab ids are passed to AbiorTabRow as the strings "0" and "1"; an unparsable id falls back to
    // tab 0.
    var selectedTab by remember { mutableStateOf(0) } // 0=Ofertas, 1=Transacciones
    var ofertas by remember { mutableStateOf(emptyList<Map<String, Any>>()) }
    var transacciones by remember { mutableStateOf(emptyList<Map<String, Any>>()) }
    var loadingList by remember { mutableStateOf(true) }
    var entidadAlias by remember { mutableStateOf("") }
    var publicarOpen by remember { mutableStateOf(false) }
    // Non-null while the action dialog is open; cleared on dismiss or after a successful buy or
    // cancel.
    var ofertaSeleccionada by remember { mutableStateOf<Map<String, Any?>?>(null) }

    // Carga inicial y re-fetch al publicar/aceptar/cancelar ofertas.
    LaunchedEffect(entidadId, refreshKey) {
        loadingList = true
        try {
            val api = ApiClient.api
            // Only the first load may be served from an HTTP cache; every bump of refreshKey
            // (publish, buy, cancel, reload button) sends "no-cache" so the lists show the change
            // the user just made.
            val never = if (refreshKey > 0) "no-cache" else null
            val rOf = withContext(Dispatchers.IO) { api.listOfertas(entidadId = entidadId, cacheControl = never) }
            // A failed response leaves the previous list in place rather than clearing it, so a
            // refresh that errors still shows stale data instead of an empty screen.
            if (rOf.isSuccessful) ofertas = rOf.body()?.results ?: emptyList()
            // Offers and transactions are fetched one after the other, not in parallel; if the
            // offers call throws, transactions and alias are skipped and the catch below shows one
            // toast.
            val rTx = withContext(Dispatchers.IO) { api.listTransacciones(entidadId = entidadId, cacheControl = never) }
            if (rTx.isSuccessful) transacciones = rTx.body()?.results ?: emptyList()
            // Alias de la entidad (best-effort).
            try {
                // Nested try: a failure fetching the alias must not discard the lists already
                // loaded or raise the toast, since the alias is only a subtitle.
                val rEnt = withContext(Dispatchers.IO) { api.getEntidad(entidadId) }
                if (rEnt.isSuccessful) {
                    // A missing or non-string "alias" becomes "", which hides the subtitle line in
                    // the top bar.
                    entidadAlias = rEnt.body()?.get("alias") as? String ?: ""
                }
            } catch (_: Exception) { /* silencioso */ }
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "Error al cargar mercado", Toast.LENGTH_LONG).show()
        }
        // Runs after both success and the outer catch, so the spinner always ends; a cancelled
        // effect (key change) restarts it with loadingList = true.
        loadingList = false
    }

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar(
                showBack = false,
                actions = {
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
                // Counts reflect the last successful load, not server totals, so they can lag
                // after a failed refresh.
                StatChip("Ofertas activas", "${ofertas.size}")
                StatChip("Transacciones", "${transacciones.size}")
            }

            AbiorTabRow(
                tabs = listOf("0" to "Ofertas activas", "1" to "Transacciones"),
                selected = selectedTab.toString(),
                onSelected = { idx -> selectedTab = idx.toIntOrNull() ?: 0 },
            )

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
                    // Any value other than 0 or 1 renders no list, only the spacer.
                    when (selectedTab) {
                        0 -> {
                            if (ofertas.isEmpty()) {
                                EmptyHint(
                                    icon = Icons.Outlined.Storefront,
                                    title = "Sin ofertas activas",
                                    subtitle = "Publica la primera oferta de venta con el boton + abajo.",
                                )
                            } else {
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
                                transacciones.forEach { tx -> TransaccionCard(transaccion = tx) }
                            }
                        }
                    }
                    // Keeps the last card reachable above the floating button at the bottom-right.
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
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }

    // The publish dialog closes itself on success through onPublicado, which also forces a fresh
    // reload.
    if (publicarOpen) {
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

    // Copied to a local val so the lambdas below keep the offer they were opened for, even if
    // ofertaSeleccionada changes while a request is running.
    val ofSel = ofertaSeleccionada
    if (ofSel != null) {
        OfertaAccionDialog(
            oferta = ofSel,
            entidadId = entidadId,
            onDismiss = { ofertaSeleccionada = null },
            onAccion = { qty, mensaje ->
                scope.launch {
                    try {
                        // An offer without a string "id" makes the action a silent no-op: no
                        // request, no toast, dialog stays open.
                        val id = ofSel["id"] as? String
                        if (id != null) {
                            val r = withContext(Dispatchers.IO) {
                                // qty and the optional counter-offer text go together in one body;
                                // a blank message is sent as null rather than as an empty string.
                                ApiClient.api.ejecutarCompra(
                                    id,
                                    AccionOfertaBody(
                                        cantidad = qty,
                                        // Un mensaje vacío se envía como null.
                                        contraOferta = mensaje.takeIf { it.isNotBlank() },
                                    ),
                                )
                            }
                            // Only success closes the dialog and triggers a no-cache reload; on an
                            // HTTP error the dialog stays open so the user can retry, and only the
                            // status code is shown.
                            if (r.isSuccessful) {
                                ofertaSeleccionada = null
                                refreshKey++
                                Toast.makeText(context, "Compra ejecutada", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "Error: codigo ${r.code()}", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Network or parsing exceptions are caught here so they do not crash the
                        // coroutine scope tied to this composable.
                        Toast.makeText(context, e.message ?: "Error desconocido", Toast.LENGTH_LONG).show()
                    }
                }
            },
            onCancel = {
                scope.launch {
                    try {
                        // Same rule as buying: no id, no request.
                        val id = ofSel["id"] as? String
                        if (id != null) {
                            val r = withContext(Dispatchers.IO) { ApiClient.api.cancelarOferta(id) }
                            // On success the offer is deselected before the reload, so the dialog
                            // never shows an offer that the refreshed list no longer contains.
                            if (r.isSuccessful) {
                                ofertaSeleccionada = null
                                refreshKey++
                                Toast.makeText(context, "Oferta cancelada", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "Error al cancelar: codigo ${r.code()}", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message ?: "Error desconocido", Toast.LENGTH_LONG).show()
                    }
                }
            },
        )
    }
}

/**
 * Placeholder for an empty list; the icon is decorative, so it has no content description.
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
 * Small pill showing a value before its label, e.g. "3 Ofertas activas".
 */
@Composable
private fun StatChip(label: String, value: String) {
    Surface(shape = RoundedCornerShape(20.dp), color = Abior.surface, tonalElevation = 0.dp) {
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
