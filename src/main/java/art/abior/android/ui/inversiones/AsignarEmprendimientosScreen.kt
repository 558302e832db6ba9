/*
 * Loads an investment case, its current assignments and the emprendimientos available to it, lets
 * the user change amounts and add emprendimientos, and writes the differences back through
 * ApiClient.api. A LaunchedEffect fetches three things in order: the case, then the assignments
 * (which seed both rows and originalIds), then the emprendimientos of the case's entidad. The
 * editable rows live in one state holder, and that holder is also passed to
 * EmprendimientoRowContent. The total, the summary and the picker options are recomputed from it
 * on each recomposition. Saving compares the rows against originalIds and the loaded amounts to
 * decide which delete, create and update calls to make, and only then calls onSaved.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.EmprendimientoDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AsignarEmprendimientosScreen(
    casoId: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isLoading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }

    var caso by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    // The holder object is kept, not just the delegated rows, because each row's content is given
    // the holder itself.
    val rowsState = remember { mutableStateOf<List<RowState>>(emptyList()) }
    var rows by rowsState
    // Ids of the assignments as loaded, used by guardar to work out which ones the user removed.
    var originalIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var emprendimientos by remember { mutableStateOf<List<EmprendimientoDto>>(emptyList()) }
    var showPicker by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on casoId, so the effect restarts if the screen is shown for another case. isLoading
    // is cleared at the end whether loading succeeded or not.
    LaunchedEffect(casoId) {
        isLoading = true
        try {
            val api = ApiClient.api
            val casoResponse = withContext(Dispatchers.IO) { api.getCasoInversion(casoId) }
            if (casoResponse.isSuccessful) {
                // On a failed call or an empty body, caso stays an empty map. The header then
                // shows an empty alias, a 0.00 budget and "MXN".
                caso = casoResponse.body() ?: emptyMap()
            }
            // Null when caso is empty or its "entidad" value is not a String. It is read after
            // caso is set, so it reflects this load.
            val entidadId = caso["entidad"] as? String
            val asignResponse = withContext(Dispatchers.IO) { api.getAsignacionesCaso(casoId) }
            // A failed assignments call aborts the loading with an error, leaving rows and
            // originalIds empty.
            if (asignResponse.isSuccessful) {
                val items = asignResponse.body()?.results ?: emptyList()
                originalIds = items.map { it.id }.toSet()
                rows = items.map { dto ->
                    RowState(
                        id = dto.id,
                        emprendimiento = dto.emprendimiento,
                        emprendimientoAlias = dto.emprendimientoAlias ?: dto.emprendimiento.take(8),
                        monto = formatMonto(dto.montoAsignado),
                        originalMonto = formatMonto(dto.montoAsignado)
                    )
                }
            } else {
                // Throwing here also skips the emprendimientos request, so the picker has no
                // options after this error.
                throw IllegalStateException("Error al cargar")
            }
            // A failed response here leaves emprendimientos as it was, with no toast shown.
            val empResponse = withContext(Dispatchers.IO) { api.getEmprendimientos(entidadId) }
            if (empResponse.isSuccessful) {
                emprendimientos = empResponse.body() ?: emptyList()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "Error al cargar", Toast.LENGTH_LONG).show()
        }
        isLoading = false
    }

    // A missing or non-numeric value gives 0.0, which makes the row percentages 0 and puts the
    // summary into its no-budget state.
    val presupuesto = (caso["monto_presupuesto"] as? Number)?.toDouble() ?: 0.0
    val monedaSimbolo = (caso["moneda_simbolo"] as? String) ?: (caso["moneda_codigo"] as? String) ?: "MXN"
    val casoAlias = (caso["alias"] as? String) ?: ""

    // Unparsable amounts count as zero in the total, matching how they are saved.
    val sumaAsignada = rows.sumOf { it.monto.toDoubleOrNull() ?: 0.0 }
    // Each emprendimiento can appear in only one row. Filtering the picker by the ones in use
    // keeps the LazyColumn keys, which are emprendimiento ids, unique.
    val usados = rows.map { it.emprendimiento }.toSet()
    val empsDisponibles = emprendimientos.filter { it.id !in usados }

    // Deletes removed assignments, creates new ones and updates changed amounts.
    fun guardar() {
        // Together with the disabled button, this stops a second tap from starting a parallel
        // save.
        if (saving) return
        scope.launch {
            saving = true
            try {
                val api = ApiClient.api
                // New rows have a null id and drop out here. For example, originalIds {a, b} with
                // rows holding ids {a} and one new row gives toDelete {b}.
                val currentIds = rows.mapNotNull { it.id }.toSet()
                val toDelete = originalIds - currentIds
                // Deletes run before any creates. An emprendimiento that was removed and then
                // picked again therefore has its old assignment deleted before the new one is
                // created.
                toDelete.forEach { id ->
                    check(withContext(Dispatchers.IO) { api.deleteAsignacionCaso(id) }.isSuccessful) { "Error al guardar" }
                }
                rows.forEach { row ->
                    // An unparsable amount counts as 0, as in the total.
                    val monto = row.monto.toDoubleOrNull() ?: 0.0
                    // Zero or negative amounts of new rows are skipped, so a new row left at its
                    // initial "0" or cleared is never created; an existing row edited to 0 or cleared
                    // is updated to 0.
                    if (row.id == null && monto <= 0.0) return@forEach
                    // A null id marks a row added through the picker during this session.
                    if (row.id == null) {
                        val body = mapOf(
                            "caso_inversion" to casoId,
                            "emprendimiento" to row.emprendimiento,
                            "monto_asignado" to "%.2f".format(monto)
                        )
                        // A non-2xx result throws here, so the success toast is not shown.
                        check(withContext(Dispatchers.IO) { api.createAsignacionCaso(body) }.isSuccessful) { "Error al guardar" }
                    } else if (row.originalMonto != row.monto) {
                        // Runs only when the text differs from the loaded one, and the comparison
                        // is by string. A loaded "100.00" edited to "100" still sends an update,
                        // with "100.00" as the value.
                        val body = mapOf("monto_asignado" to "%.2f".format(monto))
                        check(withContext(Dispatchers.IO) { api.updateAsignacionCaso(row.id, body) }.isSuccessful) { "Error al guardar" }
                    }
                }
                Toast.makeText(context, "Asignaciones guardadas", Toast.LENGTH_SHORT).show()
                // Reached only when every delete, create and update call succeeded. A failure
                // partway stops the loop, and calls already made are not undone.
                onSaved()
            } catch (e: Exception) {
                Toast.makeText(context, e.message ?: "Error al guardar", Toast.LENGTH_LONG).show()
            } finally {
                saving = false
            }
        }
    }

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
                }
                Text(
                    "Asignar emprendimientos",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                NotificationBellAuto()
            }

            // The whole form, including the Save button, is hidden until the load effect finishes.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
                    Text(casoAlias, color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "Presupuesto: $monedaSimbolo ${"%.2f".format(presupuesto)}",
                        color = Abior.textMuted,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.height(16.dp))

                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // Each row's share of the budget is a percentage. For example, a monto of
                        // "250.00" against a presupuesto of 1000 gives 25.0, and any row gives 0.0
                        // when there is no positive budget.
                        items(rows, key = { it.emprendimiento }) { row ->
                            val proporcion = if (presupuesto > 0.0) (row.monto.toDoubleOrNull() ?: 0.0) / presupuesto * 100.0 else 0.0
                            // EmprendimientoRowContent returns a composable that is invoked on the
                            // spot. It is handed the shared holder along with the computed share
                            // and the currency symbol.
                            EmprendimientoRowContent(row, rowsState, proporcion, monedaSimbolo)()
                        }
                        // There are three cases. If unused emprendimientos remain, an add button
                        // is shown. If every one is assigned, a note says none are left. If there
                        // are neither rows nor options, an empty-state card is shown instead.
                        if (empsDisponibles.isNotEmpty()) {
                            item {
                                Spacer(Modifier.height(8.dp))
                                OutlinedButton(
                                    onClick = { showPicker = true },
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Icon(Icons.Default.Add, contentDescription = null, tint = Abior.textPrimary)
                                    Spacer(Modifier.width(6.dp))
                                    Text("Agregar emprendimiento", color = Abior.textPrimary)
                                }
                            }
                        } else if (rows.isNotEmpty()) {
                            item {
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    "No hay más emprendimientos disponibles",
                                    color = Abior.textMuted,
                                    fontSize = 12.sp
                                )
                            }
                        } else {
                            item {
                                Spacer(Modifier.height(8.dp))
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(10.dp),
                                    color = Abior.bgSurface
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Text(
                                            "Sin emprendimientos asignados",
                                            color = Abior.textPrimary,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                        Spacer(Modifier.height(4.dp))
                                        Text(
                                            "Selecciona un emprendimiento para empezar a repartir el presupuesto.",
                                            color = Abior.textMuted,
                                            fontSize = 12.sp
                                        )
                                        Spacer(Modifier.height(8.dp))
                                        Button(onClick = { showPicker = true }) {
                                            Icon(Icons.Default.Add, contentDescription = null)
                                            Spacer(Modifier.width(4.dp))
                                            Text("Agregar emprendimiento")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    // The total sent here is the same sum guardar uses, so the summary matches
                    // what would be saved.
                    ResumenAsignacion(sumaAsignada, presupuesto, monedaSimbolo)

                    Spacer(Modifier.height(12.dp))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The label switches to "Guardando..." while the save coroutine runs.
                        Button(
                            onClick = { guardar() },
                            modifier = Modifier.weight(1f),
                            enabled = !saving
                        ) {
                            Text(if (saving) "Guardando..." else "Guardar")
                        }
                        Spacer(Modifier.width(8.dp))
                        OutlinedButton(onClick = onBack, enabled = !saving) {
                            Text("Cancelar")
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                }
            }
        }
    }

    // Picking an emprendimiento appends a row with a null id, that emprendimiento's id and alias,
    // a monto of "0" and no original amount. The picked emprendimiento then leaves empsDisponibles
    // on the next recomposition.
    if (showPicker) {
        EmprendimientoPickerDialog(
            options = empsDisponibles,
            onDismiss = { showPicker = false },
            onSelect = { emp ->
                rows = rows + RowState(null, emp.id, emp.alias, "0", null)
                showPicker = false
            }
        )
    }
}

/**
 * Formats with exactly two decimals, so 1500.0 becomes "1500.00". Both monto and originalMonto
 * start from this string, which is why an untouched row compares as unchanged.
 */
private fun formatMonto(value: Double): String = "%.2f".format(value)

@Composable
private fun ResumenAsignacion(asignado: Double, presupuesto: Double, monedaSimbolo: String) {
    // A positive diff is the amount left to assign, and a negative diff is the excess.
    val diff = presupuesto - asignado
    val pct = if (presupuesto > 0.0) (asignado / presupuesto * 100.0) else 0.0
    // The budget check comes first, so a zero budget is always shown in gray whatever has been
    // assigned. For example, with presupuesto 1000 and asignado 750 the tone is orange and the
    // label reads "Faltan MXN 250.00 por repartir". With asignado 1200, the label shows -diff as
    // "Excedido por MXN 200.00". The green case needs the two doubles to be exactly equal.
    val (tone, label) = when {
        presupuesto <= 0.0 -> Color(0xFF9E9E9E) to "Sin presupuesto definido."
        asignado < presupuesto -> Color(0xFFFF9800) to "Faltan $monedaSimbolo ${"%.2f".format(diff)} por repartir"
        asignado > presupuesto -> Color(0xFFE53935) to "Excedido por $monedaSimbolo ${"%.2f".format(-diff)}"
        else -> Color(0xFF4CAF50) to "Asignado completo (100%)"
    }
    // The background is the tone at 12% alpha, while the label uses the full tone.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = tone.copy(alpha = 0.12f)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(label, color = tone, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "Asignado $monedaSimbolo ${"%.2f".format(asignado)} de $monedaSimbolo ${"%.2f".format(presupuesto)} (${"%.2f".format(pct)}%)",
                color = Abior.textMuted,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Lists only the options it is given, and the caller passes empsDisponibles. Choosing one calls
 * onSelect, and the caller both adds the row and closes the dialog.
 */
@Composable
private fun EmprendimientoPickerDialog(
    options: List<EmprendimientoDto>,
    onDismiss: () -> Unit,
    onSelect: (EmprendimientoDto) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Seleccionar emprendimiento") },
        text = {
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                // Keys are the emprendimiento ids, which are unique because the list comes from
                // the filtered emprendimientos.
                items(options, key = { it.id }) { opcion ->
                    TextButton(onClick = { onSelect(opcion) }, modifier = Modifier.fillMaxWidth()) {
                        Text(opcion.alias)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cerrar") }
        }
    )
}
