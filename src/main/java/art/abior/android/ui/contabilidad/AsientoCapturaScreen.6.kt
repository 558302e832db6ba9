package art.abior.android.ui.contabilidad

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * Captura de un asiento en partida doble: fecha, descripcion, periodo y lineas
 * con subcuenta y direccion (Debito / Credito).
 * Si el contador es administrador y el asiento cuadra, puede asentarlo (afecta saldos);
 * si no, se guarda sin asentar.
 */
@Composable
fun AsientoCapturaScreen(
    emprendimientoId: String,
    onClose: () -> Unit,
    onSaved: () -> Unit,
    vm: AsientoCapturaViewModel = viewModel()
) {
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var fecha by remember { mutableStateOf(hoy()) }
    var descripcion by remember { mutableStateOf("") }
    // Keyed on the period list, so whenever the view model publishes a new list the selection
    // resets to the open period and any period the user picked is dropped.
    var periodoId by remember(state.periodos) { mutableStateOf(periodoAbierto(state.periodos)?.id) }
    // Stays null until the lookup in the effect below finishes or fails; the request then carries
    // a null functional currency.
    var monedaFuncionalId by remember(emprendimientoId) { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Lineas del asiento. Cada fila: subcuenta, direccion y moneda de la operacion.
    var lineas by remember { mutableStateOf(listOf<LineaState>()) }

    // Runs once per emprendimientoId. The initial load is started before the currency lookup, and
    // a failure in the lookup leaves monedaFuncionalId null without touching the view model state.
    LaunchedEffect(emprendimientoId) {
        vm.cargarIniciales(emprendimientoId)
        try {
            monedaFuncionalId = ApiClient.emprendimientos.myEmprendimientos()
                .firstOrNull { it.id.toString() == emprendimientoId }
                ?.monedaId
        } catch (_: ApiException) { /* sin moneda base no se ofrecen otras monedas */ }
    }

    // Only these two roles get the form; any other value, including an empty or null role while
    // loading, shows the notice below instead.
    val puede = state.rol == "administrador" || state.rol == "operador"
    val periodoSeleccionado = state.periodos.firstOrNull { it.id == periodoId }
    val cuadra = asientoCuadra(lineas)
    // Asentar also requires the administrator role, while the draft button below only checks
    // saving, so operators can still save drafts.
    val puedeAsentar = state.rol == "administrador" && cuadra && !saving

    // asentar = true deja el asiento asentado; false lo guarda sin afectar saldos.
    fun guardar(asentar: Boolean) {
        val periodo = periodoSeleccionado
        // A period is required for both buttons; balance is only required when posting, so an
        // unbalanced entry can still be saved as a draft.
        if (periodo == null || (asentar && !cuadra)) {
            error = "Elige un periodo abierto y verifica que el asiento cuadre."
            return
        }
        // Normalizar la fecha antes de guardar: "hoy", "20260719" o "2026-07-19".
        val fechaNorm = normalizarFecha(fecha)
        if (fechaNorm == null) {
            error = "Fecha inválida: usa hoy, 20260719 (aaaammdd) o 2026-07-19."
            return
        }
        // The normalized text is written back into the field, so the user sees the form that was
        // actually sent.
        fecha = fechaNorm
        // Checked after normalization, so an invalid date is reported first even when the
        // description is also empty.
        if (descripcion.isBlank() || lineas.isEmpty()) {
            error = "Completa la fecha, la descripcion y las lineas."
            return
        }
        scope.launch {
            saving = true; error = null
            try {
                // Sends a snapshot of the lines taken when the coroutine runs; edits made while
                // the request is in flight are not included.
                ApiClient.contabilidad.crearAsiento(emprendimientoId, CrearAsientoRequest(
                    periodoId = periodo.id, fecha = fecha, descripcion = descripcion,
                    monedaFuncionalId = monedaFuncionalId,
                    lineas = lineas.toList(), asentar = asentar
                ))
                // Fields are cleared only after a successful call. On ApiException the user's
                // input stays so it can be retried; fecha and periodoId are kept in both cases.
                descripcion = ""; lineas = emptyList()
                Toast.makeText(context, "Asiento guardado", Toast.LENGTH_SHORT).show()
                onSaved()
            } catch (e: ApiException) {
                error = e.message
            } finally { saving = false }
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Cerrar", tint = Abior.textSecondary)
                }
                Text("Nuevo asiento", style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold, color = Abior.textPrimary)
            }
        }

        // The checks below short-circuit in this order: role, loading, load error, configuration,
        // open period. Only the first matching notice is shown and the form is never composed.
        if (!puede) {
            item {
                Text("Solo administradores y operadores capturan asientos.",
                    color = Abior.textTertiary, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 16.dp))
            }
            return@LazyColumn
        }
        if (state.cargando) {
            item {
                CircularProgressIndicator(color = Abior.accent, modifier = Modifier.padding(top = 24.dp))
            }
            return@LazyColumn
        }
        if (state.error != null) {
            item {
                Text(state.error!!, color = Abior.semDanger,
                    modifier = Modifier.padding(top = 16.dp))
            }
            return@LazyColumn
        }
        // Without the paired accounts configured the entry cannot be captured, so the form is
        // hidden until that setup is done.
        if (!state.configurado) {
            item {
                Text(
                    "El contador aun no ha asociado las cuentas par. Pidele que la Carga " +
                        "inicial (fase 1) incluya Caja y Resultado del ejercicio > Subcuentas " +
                        "par, y que las asocie en esa misma pantalla.",
                    color = Abior.textTertiary, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
            return@LazyColumn
        }
        // Checks the whole list for any open period, not the current selection; a null periodoId
        // still reaches guardar and is rejected there.
        if (periodoAbierto(state.periodos) == null) {
            item {
                Text("No hay un periodo abierto donde capturar.",
                    color = Abior.textTertiary, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 16.dp))
            }
            return@LazyColumn
        }

        item {
            Spacer(Modifier.height(16.dp))
            // Fecha YYYY-MM-DD. Se acepta en tres formas y se normaliza al guardar:
            //  - "hoy" -> fecha del sistema
            //  - escritura rapida "YYYYMMDD" (8 digitos, p. ej. 20260719) -> guiones
            //  - ya en forma "YYYY-MM-DD"
            OutlinedTextField(value = fecha, onValueChange = { fecha = it },
                label = { Text("Fecha (hoy · 20260719 · 2026-07-19)") },
                singleLine = true, modifier = Modifier.fillMaxWidth())
            TextButton(onClick = { fecha = hoy() }, modifier = Modifier.padding(0.dp)) {
                Text("Hoy", color = Abior.accent)
            }

            Spacer(Modifier.height(8.dp))
            OutlinedTextField(value = descripcion, onValueChange = { descripcion = it },
                label = { Text("Descripcion") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())

            Spacer(Modifier.height(8.dp))
            PeriodoPicker(periodos = state.periodos, periodoId = periodoId, onSelect = { periodoId = it })

            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Lineas del asiento", color = Abior.textPrimary,
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f))
                // New lines default to debit and to the header currency, or an empty id when there
                // is no header yet.
                TextButton(onClick = {
                    lineas = lineas + LineaState(direccion = "D",
                        monedaOperacionId = state.cabecera?.monedaId ?: "")
                }) { Text("+ Agregar línea", color = Abior.accent) }
            }
        }
        // Rows are keyed by position, so deleting a line shifts later rows up one index; each
        // row's remembered picker state stays with its position, not with the line.
        itemsIndexed(lineas) { i, linea ->
            LineaRow(
                linea = linea, cuentas = state.cuentas,
                // Con dos lineas no se quita ninguna: el asiento quedaria en una sola linea.
                canDelete = lineas.size > 2,
                onChange = { nueva -> lineas = lineas.toMutableList().also { it[i] = nueva } },
                onDelete = { lineas = lineas.filterIndexed { j, _ -> j != i } }
            )
        }

        if (error != null) {
            item {
                Text(error!!, color = Abior.semDanger, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 16.dp))
            }
        }

        item {
            Spacer(Modifier.height(12.dp))
            Row {
                Button(onClick = { guardar(asentar = true) }, enabled = puedeAsentar) {
                    // The label shows progress only on this button, even when the draft button
                    // started the save.
                    Text(if (saving) "Guardando..." else "Asentar")
                }
                Spacer(Modifier.width(8.dp))
                OutlinedButton(onClick = { guardar(asentar = false) }, enabled = !saving) {
                    Text("Guardar borrador")
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * One editable line: subcuenta picker plus a D/C toggle. Every change is reported upward as a full
 * copy through onChange; the row holds only the dialog's open state.
 */
@Composable
private fun LineaRow(
    linea: LineaState,
    cuentas: List<CuentaOpcion>,
    canDelete: Boolean,
    onChange: (LineaState) -> Unit,
    onDelete: () -> Unit
) {
    var showPicker by remember { mutableStateOf(false) }
    // Null when no subcuenta is chosen or the id is not among the current accounts; either way the
    // placeholder text is shown.
    val cuentaActual = cuentas.firstOrNull { it.id == linea.cuentaId }

    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgSurface
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { showPicker = true }, modifier = Modifier.weight(1f)) {
                    Text(cuentaActual?.nombre ?: "Elegir subcuenta", color = Abior.textPrimary)
                }
                if (canDelete) {
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Filled.Close, "Quitar línea", tint = Abior.textTertiary)
                    }
                }
            }
            Row {
                // Direction is stored as the single letters "D" and "C", and asientoCuadra
                // receives these lines as they are.
                TextButton(onClick = { onChange(linea.copy(direccion = "D")) }) {
                    Text("Debito", color = if (linea.direccion == "D") Abior.accent else Abior.textSecondary)
                }
                TextButton(onClick = { onChange(linea.copy(direccion = "C")) }) {
                    Text("Credito", color = if (linea.direccion == "C") Abior.accent else Abior.textSecondary)
                }
            }
        }
    }

    if (showPicker) {
        AlertDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = { showPicker = false }) { Text("Cancelar") }
            },
            title = { Text("Subcuenta") },
            text = {
                LazyColumn {
                    items(cuentas) { cuenta ->
                        Text(cuenta.nombre, color = Abior.textPrimary,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Replaces only cuentaId on the copy; direction and currency
                                    // are kept as they were.
                                    onChange(linea.copy(cuentaId = cuenta.id))
                                    showPicker = false
                                }
                                .padding(vertical = 8.dp))
                    }
                }
            }
        )
    }
}
