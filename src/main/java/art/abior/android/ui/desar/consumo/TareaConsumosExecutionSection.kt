/*
 * Shows a card for a task in which each planned consumption can be confirmed with a typed
 * quantity, and handles the server's reply when stock is short. The composable loads the list in a
 * LaunchedEffect keyed on refreshKey and tareaId. It keeps only items with status "planeado" and
 * holds the typed text per consumo id. Confirmar starts a coroutine for each click. confirmar
 * sends the quantity with a policy string. On success it shows a toast and increments refreshKey,
 * which restarts the load. On a 400 with stock figures under "block", it fills the shared conflict
 * state, which makes InsufficientStockDialog appear. The dialog's buttons clear that state and
 * launch follow-up confirmations.
 */
package art.abior.android.ui.desar.consumo

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConfirmarConsumoBody
import art.abior.android.data.model.ConsumoConfirmResp
import art.abior.android.data.model.ConsumoDto
import art.abior.android.ui.shared.InsufficientStockDialog
import art.abior.android.ui.theme.Abior
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Sección "Ejecutar consumos" para ejecución en pantalla de tarea.
 *
 * - Por cada consumo PLANEADO: fila con SKU, cantidad_max, stock_actual,
 *   input cantidad a consumir, botón "Confirmar". Si stock insuficiente →
 *   Dialog de 3 botones (cancelar / consumir lo disponible / permitir negativo).
 *
 * Tras una confirmación correcta se vuelve a pedir la lista de consumos.
 */
@Composable
fun TareaConsumosExecutionSection(
    tareaId: String,
    modifier: Modifier = Modifier,
    /** Shared with the tarea's planned consumos, so a confirmation reloads them too. */
    refreshKey: MutableIntState = remember { mutableIntStateOf(0) },
) {
    // Coroutines launched from the buttons and the dialog run in this scope, so they are cancelled
    // when the section leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // One Gson instance survives recompositions and is handed to the confirmation calls to parse
    // 400 error bodies.
    val gson = remember { Gson() }

    // Last list received from the server; it is replaced only by a successful load.
    val consumos = remember { mutableStateOf<List<ConsumoDto>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    // cantidades escritas por el usuario, por id de consumo
    val inputs = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Dialog conflict state
    val conflict = remember { mutableStateOf<Triple<ConsumoDto, Double, Double>?>(null) }

    // Cargar al entrar / refrescar
    LaunchedEffect(refreshKey.intValue, tareaId) {
        // While this is true every Confirmar button is disabled.
        loading.value = true
        try {
            val resp = withContext(Dispatchers.IO) {
                // The call runs on the IO dispatcher so the network request stays off the thread
                // that drives composition.
                fetchConsumos(tareaId, refreshKey)
            }
            if (resp.isSuccessful) {
                // A successful response with no body clears the list, and the early return below
                // then hides the whole section.
                consumos.value = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {
            // se conserva la lista anterior
        } finally {
            // Reset in finally so the buttons re-enable even after an exception.
            loading.value = false
        }
    }

    // Solo mostrar planeados (los confirmados/cancelados NO se editan aquí).
    val planeados = consumos.value.filter { it.status == "planeado" }
    // planeados is a subset of consumos, so this returns only when the list is empty. With two
    // confirmed items and none planned, the card still shows, with the message below.
    if (planeados.isEmpty() && consumos.value.isEmpty()) return // sin consumos; nada que pintar

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // header
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.PlayArrow, null, modifier = Modifier.size(18.dp), tint = Abior.accentSuccess)
                Spacer(Modifier.width(6.dp))
                Text(
                    "Ejecutar consumos",
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Reached when the list holds only confirmed or cancelled items.
            if (planeados.isEmpty()) {
                Text(
                    "No hay consumos planeados pendientes. Confirmados/cancelados se muestran arriba.",
                    color = Abior.textMuted,
                    fontSize = 11.sp,
                )
            }

            planeados.forEach { c ->
                // valor escrito o, si no hay, la cantidad planeada (string vacío si falta)
                val id = c.id
                // With no typed entry and cantidadMax 5.0, the field shows "5.0". Once the user
                // edits, the map entry wins, even an empty string, so clearing the field does not
                // bring the plan value back.
                val s = inputs.value[id] ?: (c.cantidadMax?.toString() ?: "")

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Abior.bgPrimary, RoundedCornerShape(6.dp))
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            c.skuAlias ?: c.alias ?: "(sin sku)",
                            color = Abior.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            buildString {
                                // Missing plan or stock values print as "?", and a missing unit
                                // leaves only a trailing space.
                                append("Plan: ${c.cantidadMax ?: "?"} ${c.unidad ?: ""}")
                                append("  •  Stock: ${c.skuStockActual ?: "?"}")
                            },
                            color = Abior.textMuted,
                            fontSize = 11.sp,
                        )
                    }

                    // Each keystroke builds a new map with this id's entry replaced; assigning a
                    // new map is what makes the state change and recompose.
                    OutlinedTextField(
                        value = s,
                        onValueChange = { inputs.value = inputs.value + (id to it) },
                        modifier = Modifier.width(90.dp),
                        label = { Text("Cantidad") },
                        singleLine = true,
                    )
                    Spacer(Modifier.width(6.dp))
                    Button(
                        onClick = {
                            val cant = s.toDoubleOrNull()
                            if (cant != null && cant > 0) {
                                scope.launch { blockConfirmation(c, cant, context, gson, refreshKey, conflict) }
                            } else {
                                Toast.makeText(context, "Cantidad inválida", Toast.LENGTH_SHORT).show()
                            }
                        },
                        enabled = !loading.value,
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                    ) {
                        Text("Confirmar")
                    }
                }
            }
        }
    }

    // Dialog de conflicto
    conflict.value?.let { (c, stockActual, cantidadPedida) ->
        InsufficientStockDialog(
            stockActual = stockActual,
            cantidadPedida = cantidadPedida,
            skuAlias = c.skuAlias ?: c.alias,
            onDismiss = { conflict.value = null },
            onRetryPartial = {
                conflict.value = null
                scope.launch { partialConfirmation(c, cantidadPedida, context, gson, refreshKey, conflict) }
            },
            onAllowNegative = {
                conflict.value = null
                scope.launch { allowNegativeConfirmation(c, cantidadPedida, context, gson, refreshKey, conflict) }
            },
        )
    }
}

/**
 * Sends one confirmation with the given policy and shows a toast on every path. It returns the
 * response body on success, the parsed error body (possibly null) on HTTP 400, and null for other
 * codes or exceptions.
 */
internal suspend fun confirmar(
    context: Context,
    gson: Gson,
    refreshKey: MutableIntState,
    conflict: MutableState<Triple<ConsumoDto, Double, Double>?>,
    c: ConsumoDto,
    cantidad: Double,
    policy: String,
): ConsumoConfirmResp? {
    try {
        // The request runs on IO; the toasts after it run back on the caller's dispatcher.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.confirmarConsumo(c.id, ConfirmarConsumoBody(cantidad, policy))
        }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Consumo confirmado", Toast.LENGTH_SHORT).show()
            // Changing refreshKey changes the LaunchedEffect key, so the list is fetched again and
            // the confirmed item leaves the planned rows.
            refreshKey.intValue++
            return resp.body()
        }
        if (resp.code() == 400) {
            // A missing error body becomes "{}", which parses to an object with null stock fields
            // and so reaches the generic HTTP 400 toast.
            val raw = resp.errorBody()?.string() ?: "{}"
            val parsed = try {
                // Malformed JSON gives null here instead of throwing, and the raw text is shown
                // instead.
                gson.fromJson(raw, ConsumoConfirmResp::class.java)
            } catch (_: Exception) {
                null
            }
            // Both figures must be present. For example, stockActual 3.0 with cantidadPedida 5.0
            // under "block" opens the dialog with those numbers.
            if (parsed?.stockActual != null && parsed.cantidadPedida != null) {
                // The dialog opens only for "block". A retry with another policy that still gets
                // stock figures shows the server detail instead, so the dialog cannot reopen in a
                // loop.
                if (policy == "block") {
                    conflict.value = Triple(c, parsed.stockActual, parsed.cantidadPedida)
                } else {
                    Toast.makeText(context, parsed.detail ?: "Error", Toast.LENGTH_LONG).show()
                }
            } else {
                // Only the first 120 characters of the body are shown, to keep the toast short.
                Toast.makeText(context, "HTTP 400: ${raw.take(120)}", Toast.LENGTH_LONG).show()
            }
            // The 400 result goes back to the caller whether or not stock figures were found.
            return parsed
        }
        // Any other non-success code, such as 404 or 500, only shows its number.
        Toast.makeText(context, "HTTP ${resp.code()}", Toast.LENGTH_SHORT).show()
        return null
    } catch (e: Exception) {
        // Network and parsing failures end here with the exception message, and the caller
        // receives null.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        return null
    }
}
