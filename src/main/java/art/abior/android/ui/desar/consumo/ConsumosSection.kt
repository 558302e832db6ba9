/*
 * Lists the planned consumptions attached to exactly one tarea or procedpaso, lets the user add
 * one through a dialog, and lets them delete those still in status "planeado". ConsumosSection
 * owns the list, loading and error state, and reloads by bumping a shared integer key that
 * restarts its LaunchedEffect. ConsumoRow renders one item and AddConsumoDialog collects the new
 * item's fields. Creation and deletion run in the section's coroutine scope and report back
 * through refresh, error and close-dialog lambdas. The caller must pass exactly one of tareaId and
 * procedpasoId.
 */
package art.abior.android.ui.desar.consumo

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
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConsumoDto
import art.abior.android.data.model.SkuDto
import art.abior.android.ui.shared.SkuDropdownPicker
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sección reutilizable de Consumos planificados. Muestra los Consumo asociados a una Tarea
 * o a un Procedpaso (exactamente uno de los dos), y permite crearlos/eliminarlos cuando el
 * status es PLANEADO.
 */
@Composable
fun ConsumosSection(
    tareaId: String? = null,
    procedpasoId: String? = null,
    quehacerId: String? = null,
    emprendimientoId: String,
    modifier: Modifier = Modifier,
    /** Shared with the screen's other consumo sections, so a change in one reloads them all. */
    refreshTrigger: MutableIntState = remember { mutableIntStateOf(0) },
) {
    // Throws IllegalArgumentException unless exactly one id is set. Both null gives true xor true
    // = false, and both set gives false xor false = false, so only the one-null case passes. The
    // load and create calls below rely on this to pick their filter.
    require((tareaId == null) xor (procedpasoId == null)) {
        "ConsumosSection requiere exactamente uno: tareaId o procedpasoId."
    }

    // Tied to this composable's lifetime, so create and delete coroutines are cancelled if the
    // section leaves composition.
    val scope = rememberCoroutineScope()
    var consumos by remember { mutableStateOf<List<ConsumoDto>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showDialog by remember { mutableStateOf(false) }
    // Delegating to the passed MutableIntState means refreshKey++ writes into that state object.
    // Every section reading the same object sees the new value and reruns its load.
    var refreshKey by refreshTrigger

    // Restarts whenever refreshKey or either id changes, and a still-running load for the old keys
    // is cancelled first. The loading flag stays true for the whole request and is cleared in
    // finally, even when an exception is thrown.
    LaunchedEffect(refreshKey, tareaId, procedpasoId) {
        loading = true
        try {
            // The request runs on the IO dispatcher and filters by tarea when it is set, otherwise
            // by procedpaso. Only the first page, at most 100 consumos, is requested.
            val resp = withContext(Dispatchers.IO) {
                when {
                    tareaId != null -> ApiClient.api.listConsumos(
                        tarea = tareaId, pageSize = 100,
                    )
                    else -> ApiClient.api.listConsumos(
                        procedpaso = procedpasoId, pageSize = 100,
                    )
                }
            }
            // A successful response with no body yields an empty list. A failed one keeps the
            // previous list and shows the status code, e.g. "HTTP 404".
            if (resp.isSuccessful) consumos = resp.body()?.results ?: emptyList()
            else error = "HTTP ${resp.code()}"
        } catch (e: Exception) { error = e.message }
        finally { loading = false }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Inventory2, contentDescription = null, modifier = Modifier.size(18.dp), tint = Abior.accentPrimary)
                Spacer(Modifier.width(6.dp))
                Text("Insumos a consumir", color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // The weighted spacer takes all leftover width, pushing the add button to the end
                // of the row.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { showDialog = true }) { AddLabel() }
            }
            // Hidden while loading so the hint does not appear during the first fetch, before any
            // data has arrived.
            if (consumos.isEmpty() && !loading) {
                Text(
                    "Sin insumos. Al agregar uno se reservará la cantidad y, al confirmar consumo, se descontará del inventario.",
                    color = Abior.textMuted, fontSize = 11.sp,
                )
            }
            // Each delete launches in the section's scope. Its refresh lambda bumps refreshKey so
            // the list reloads, and its error lambda writes into error.
            consumos.forEach { c ->
                ConsumoRow(
                    consumo = c,
                    onDelete = {
                        scope.launch {
                            // Like createConsumo, deleteConsumo gets a refresh lambda that bumps
                            // refreshKey.
                            deleteConsumo(c, { refreshKey++ }) { error = it }
                        }
                    },
                )
            }
            // Shows the last message written to error, either by the load or by the create and
            // delete error lambdas.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 11.sp) }
        }
    }

    // The dialog is composed only while showDialog is true, so its fields start empty every time
    // it opens.
    if (showDialog) {
        AddConsumoDialog(
            emprendimientoId = emprendimientoId,
            onDismiss = { showDialog = false },
            onCreate = { skuId, cantidadMax, unidad, alias ->
                scope.launch {
                    // Both ids are forwarded as they are, one of them null per the require above.
                    // Closing the dialog and reloading are left to the closeDialog and refresh
                    // lambdas it receives.
                    createConsumo(
                        alias = alias,
                        skuId = skuId, cantidadMax = cantidadMax, unidad = unidad,
                        tareaId = tareaId, procedpasoId = procedpasoId,
                        quehacerId = quehacerId,
                        emprendimientoId = emprendimientoId,
                        closeDialog = { showDialog = false },
                        refresh = { refreshKey++ }, reportError = { error = it },
                    )
                }
            },
        )
    }
}

@Composable
private fun ConsumoRow(consumo: ConsumoDto, onDelete: () -> Unit) {
    // Status is matched as exact lowercase text, and "planeado" or any unknown value falls to the
    // muted color.
    val statusColor = when (consumo.status) {
        "parcial" -> Abior.accentPrimary
        "consumido" -> Abior.accentSuccess
        "cancelado" -> Abior.accentDanger
        else -> Abior.textMuted
    }
    Row(
        modifier = Modifier.fillMaxWidth().background(Abior.bgPrimary, RoundedCornerShape(6.dp)).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the free width so the status badge and delete button stay at
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            // Falls back from the Sku alias to the consumo's own alias, then to a placeholder.
            Text(consumo.skuAlias ?: consumo.alias ?: "(sin sku)", color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // A missing cantidadMax prints "?" and a missing unidad prints nothing, so cantidadMax
            // null with unidad "kg" reads "Plan: ? kg".
            Text("Plan: ${consumo.cantidadMax ?: "?"} ${consumo.unidad ?: ""}  •  Consumido: ${consumo.cantidadConsumida} ${consumo.unidad ?: ""}", color = Abior.textMuted, fontSize = 11.sp)
            // Shown only when the DTO carries a stock value.
            consumo.skuStockActual?.let { Text("Stock actual del Sku: ${it.toDouble()}", color = Abior.textMuted, fontSize = 10.sp) }
        }
        // The badge reuses the status color at 15% alpha as its background.
        Surface(shape = RoundedCornerShape(4.dp), color = statusColor.copy(alpha = 0.15f)) {
            Text(consumo.status.uppercase(), modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = statusColor, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // The match is exact and case-sensitive, so only consumos still planned offer a delete
        // button here.
        if (consumo.status == "planeado") {
            IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) { DeleteIcon() }
        }
    }
}

@Composable
private fun AddConsumoDialog(
    emprendimientoId: String,
    onDismiss: () -> Unit,
    onCreate: (skuId: String, cantidadMax: Double?, unidad: String?, alias: String?) -> Unit,
) {
    // These states live inside the dialog and are discarded when it leaves composition.
    var selectedSku by remember { mutableStateOf<SkuDto?>(null) }
    var cantidadMax by remember { mutableStateOf("") }
    var unidad by remember { mutableStateOf("") }
    var alias by remember { mutableStateOf("") }

    // Tapping outside or pressing back calls onDismiss, the same as Cancel.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Agregar insumo a consumir", color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

                // Selector de Sku — dropdown sobre los Sku del emprendimiento.
                SkuDropdownPicker(
                    label = "Insumo (Sku) *",
                    selectedSkuId = selectedSku?.id,
                    onSelect = { selectedSku = it },
                    emprendimientoId = emprendimientoId,
                )

                // Kept as raw text and parsed only on confirm.
                OutlinedTextField(
                    value = cantidadMax,
                    onValueChange = { cantidadMax = it },
                    label = { CantidadMaxLabel() },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                OutlinedTextField(
                    value = unidad,
                    onValueChange = { unidad = it },
                    label = { UnidadLabel() },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                OutlinedTextField(
                    value = alias,
                    onValueChange = { alias = it },
                    label = { AliasLabel() },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { CancelLabel() }
                    Spacer(Modifier.width(8.dp))
                    Button(
                        onClick = {
                            selectedSku?.let { sku ->
                                onCreate(sku.id, cantidadMax.toDoubleOrNull(), unidad.ifBlank { null }, alias.ifBlank { null })
                            }
                        },
                        enabled = selectedSku != null,
                    ) { ConfirmLabel() }
                }
            }
        }
    }
}
