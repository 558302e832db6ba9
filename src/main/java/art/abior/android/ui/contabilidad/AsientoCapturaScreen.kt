/*
 * A Compose screen for entering a manual double-entry journal entry for one emprendimiento, then
 * saving it as a draft or saving and posting it. When it opens, a LaunchedEffect loads the first
 * open ejercicio, that ejercicio's periodos and the accounts that accept movements. The form state
 * lives in remembered MutableState objects, which are passed as objects into the LazyListScope
 * helpers and into guardar so that each can read and write the same values. On every recomposition
 * the screen works out the open periodo that covers the date, the debit and credit totals, and
 * whether they balance. guardar validates the entry, sends a create call, and for posting follows
 * it with a second call.
 */
package art.abior.android.ui.contabilidad

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import art.abior.android.ui.theme.Abior
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Template for a new line. Its "0" amounts parse to 0.0, so a fresh line adds nothing to either
 * total, and guardar leaves it out until it has an account and a positive amount.
 */
private val EMPTY_LINEA = LineaState("", "0", "0", "")

/**
 * Owns all form state. onBack is wired only to the header icon, and onSaved is called only after
 * guardar's create call (and, when posting, its asentar call) succeeds.
 */
@Composable
fun AsientoCapturaScreen(
    emprendimientoId: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var loading by remember { mutableStateOf(true) }
    // The MutableState object is kept next to the delegated var because helpers outside this
    // function take the state itself. A write made through either one is seen by both.
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Holds the date as yyyy-MM-dd text. periodoSeleccionado compares it with period dates as
    // strings, which orders correctly only when both are zero-padded in that format.
    val fechaState = remember { mutableStateOf(today()) }
    var fecha by fechaState
    val descripcionState = remember { mutableStateOf("") }
    var descripcion by descripcionState
    // Starts with two blank lines, the fewest guardar accepts and the count below which lineaItem
    // allows no deletion.
    val lineasState = remember { mutableStateOf(listOf(EMPTY_LINEA, EMPTY_LINEA)) }
    var lineas by lineasState

    val cuentasState = remember { mutableStateOf(listOf<CuentaOpcion>()) }
    var cuentas by cuentasState
    var periodos by remember { mutableStateOf(listOf<PeriodoOpcion>()) }
    // Only the periodos request reads this, so it is kept as state and not as a delegated var.
    val ejercicioIdState = remember { mutableStateOf("") }
    val monedaFuncionalIdState = remember { mutableStateOf<String?>(null) }
    var monedaFuncionalId by monedaFuncionalIdState

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Load data
    LaunchedEffect(emprendimientoId) {
        loading = true
        error = null
        try {
            val api = ApiClient.api
            val ejResp = withContext(Dispatchers.IO) {
                // Only the first open ejercicio on page 1 is used. If none comes back, periodos stays
                // empty, so periodoSeleccionado is null and posting stays disabled.
                ejerciciosAbiertosResp(api, emprendimientoId)
            }
            // A failed ejercicio response sets no error. periodos simply stays empty, and the
            // accounts request below still runs.
            if (ejResp.isSuccessful) {
                val ej = ejResp.body()?.results?.firstOrNull()
                if (ej != null) {
                    ejercicioIdState.value = ej["id"] as? String ?: ""
                    monedaFuncionalId = ej["moneda_funcional"] as? String

                    val perResp = withContext(Dispatchers.IO) {
                        // This runs only when the first ejercicio came back, so ejercicioId was
                        // just read from it, though it is empty if "id" is not a String.
                        periodosResp(api, ejercicioIdState)
                    }
                    if (perResp.isSuccessful) {
                        // Periods missing an id or either date are dropped. A missing numero shows
                        // as 0, and a missing estado counts as "abierto", so such a period can
                        // still be matched.
                        periodos = perResp.body()?.results.orEmpty().mapNotNull { p ->
                            PeriodoOpcion(
                                id = p["id"] as? String ?: return@mapNotNull null,
                                numero = (p["numero"] as? Number)?.toInt() ?: 0,
                                fechaInicio = p["fecha_inicio"] as? String ?: return@mapNotNull null,
                                fechaFin = p["fecha_fin"] as? String ?: return@mapNotNull null,
                                estado = p["estado"] as? String ?: "abierto",
                            )
                        }
                    }
                }
            }

            // Runs after the period lookup and whether or not an ejercicio was found, so accounts
            // can load even when posting stays disabled.
            val cuResp = withContext(Dispatchers.IO) {
                cuentasContablesResp(api, emprendimientoId)
            }
            if (cuResp.isSuccessful) {
                // Accounts without an id are dropped; a missing codigo or nombre becomes empty
                // text. Only active accounts that accept movements are fetched.
                cuentas = cuResp.body()?.results.orEmpty().mapNotNull { c ->
                    CuentaOpcion(
                        id = c["id"] as? String ?: return@mapNotNull null,
                        codigo = c["codigo"] as? String ?: "",
                        nombre = c["nombre"] as? String ?: "",
                    )
                }
            }
        } catch (e: Exception) {
            // An exception from any request skips the steps after it. For example, if the periodos
            // call throws, the accounts are never requested and the list of accounts stays empty.
            error = e.message ?: "Error al cargar datos"
        }
        // Runs after both the normal path and the catch, so the spinner is always replaced by the
        // form, with the error banner when one was set.
        loading = false
    }

    // Recomputed on each recomposition. It picks the first open periodo whose inclusive range
    // contains fecha, so editing the date can switch periods or clear the match.
    val periodoSeleccionado = periodos.firstOrNull { periodo ->
        periodo.estado == "abierto" && periodo.fechaInicio <= fecha && periodo.fechaFin >= fecha
    }

    // Totals cover every line, including lines with no account. Text that does not parse counts as
    // 0, so debe "100" and "abc" sum to 100.0.
    val totalDebe = lineas.sumOf { it.debe.toDoubleOrNull() ?: 0.0 }
    val totalHaber = lineas.sumOf { it.haber.toDoubleOrNull() ?: 0.0 }
    val cuadra = sumasCuadran(totalDebe, totalHaber)
    // This flag gates only the Asentar button. The draft button needs only that no save is
    // running.
    val puedeAsentar = cuadra && periodoSeleccionado != null && !saving

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
                }
                Text(
                    "Capturar asiento",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // The form is not built while loading, so no field can be edited before the periods
            // and accounts arrive.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // State objects are passed so the item helpers can write to them directly. The
                    // totals and flags are plain values from this composition and are computed
                    // again after any edit.
                    addAsientoItems(errorState, periodoSeleccionado, fechaState, descripcionState, lineasState, cuentasState, totalDebe, totalHaber, cuadra, scope, emprendimientoId, context, onSaved, puedeAsentar, savingState, monedaFuncionalIdState)
                }
            }
        }
    }
}

/**
 * Calendar.MONTH is zero-based, hence the +1. The date uses the device's default time zone and is
 * zero-padded to match the yyyy-MM-dd comparisons in periodoSeleccionado.
 */
private fun today(): String {
    val c = Calendar.getInstance()
    return "%04d-%02d-%02d".format(
        c.get(Calendar.YEAR),
        c.get(Calendar.MONTH) + 1,
        c.get(Calendar.DAY_OF_MONTH)
    )
}

/**
 * Plain wrappers over MutableState.value. guardar uses them to read and write the form from its
 * click handler and from the coroutine it launches.
 */
private fun getLoading(loading: MutableState<Boolean>): Boolean = loading.value
private fun setLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
private fun getSaving(saving: MutableState<Boolean>): Boolean = saving.value
private fun setSaving(saving: MutableState<Boolean>, value: Boolean) { saving.value = value }
private fun getError(error: MutableState<String?>): String? = error.value
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
private fun getFecha(fecha: MutableState<String>): String = fecha.value
private fun setFecha(fecha: MutableState<String>, value: String) { fecha.value = value }
private fun getDescripcion(descripcion: MutableState<String>): String = descripcion.value
private fun setDescripcion(descripcion: MutableState<String>, value: String) { descripcion.value = value }
private fun getLineas(lineas: MutableState<List<LineaState>>): List<LineaState> = lineas.value
private fun setLineas(lineas: MutableState<List<LineaState>>, value: List<LineaState>) { lineas.value = value }
private fun getCuentas(cuentas: MutableState<List<CuentaOpcion>>): List<CuentaOpcion> = cuentas.value
private fun setCuentas(cuentas: MutableState<List<CuentaOpcion>>, value: List<CuentaOpcion>) { cuentas.value = value }
private fun getPeriodos(periodos: MutableState<List<PeriodoOpcion>>): List<PeriodoOpcion> = periodos.value
private fun setPeriodos(periodos: MutableState<List<PeriodoOpcion>>, value: List<PeriodoOpcion>) { periodos.value = value }
private fun getEjercicioId(ejercicioId: MutableState<String>): String = ejercicioId.value
private fun setEjercicioId(ejercicioId: MutableState<String>, value: String) { ejercicioId.value = value }
private fun getMonedaFuncionalId(monedaFuncionalId: MutableState<String?>): String? = monedaFuncionalId.value
private fun setMonedaFuncionalId(monedaFuncionalId: MutableState<String?>, value: String?) { monedaFuncionalId.value = value }

/**
 * A 0.01 tolerance absorbs Double rounding, e.g. 0.1 + 0.2 against 0.3. The debe > 0 test keeps an
 * all-zero entry, such as the two starting lines, from counting as balanced.
 */
private fun sumasCuadran(debe: Double, haber: Double) = kotlin.math.abs(debe - haber) <= 0.01 && debe > 0

// ------- Submit -------

private fun guardar(
    periodoSeleccionado: PeriodoOpcion?, cuadra: Boolean, scope: CoroutineScope,
    saving: MutableState<Boolean>, error: MutableState<String?>,
    lineas: MutableState<List<LineaState>>, emprendimientoId: String,
    context: android.content.Context, onSaved: () -> Unit,
    fecha: MutableState<String>, descripcion: MutableState<String>,
    monedaFuncionalId: MutableState<String?>, asentar: Boolean
) {
    // Returns without a message while a save is running. saving is set only once the launched
    // coroutine starts.
    if (getSaving(saving)) return
    // A periodo is required for drafts too, because its id goes into the request body.
    if (periodoSeleccionado == null) {
        setError(error, "No hay periodo abierto que contenga la fecha.")
        return
    }
    // cuadra comes from the screen's totals over all lines. The check at 251 repeats the test on
    // the lines that will actually be sent.
    if (asentar && !cuadra) {
        setError(error, "El asiento no cuadra.")
        return
    }
    // A line is kept only if it has an account and a positive debe or haber. A line with an
    // account, debe "0" and a blank haber is dropped.
    val lineasValidas = getLineas(lineas).filter {
        it.cuentaId.isNotBlank() && ((it.debe.toDoubleOrNull() ?: 0.0) > 0 || (it.haber.toDoubleOrNull() ?: 0.0) > 0)
    }
    // Drafts must also have two lines with amounts, so a one-sided draft is never sent.
    if (lineasValidas.size < 2) {
        setError(error, "Un asiento debe tener al menos 2 lineas con monto.")
        return
    }
    // Screen totals can balance through lines that get filtered out. For example, debe 100 on a
    // line with an account and haber 100 on a line without one gives 100 against 0 here, and the
    // entry is rejected.
    if (asentar && !sumasCuadran(lineasValidas.sumOf { it.debe.toDoubleOrNull() ?: 0.0 }, lineasValidas.sumOf { it.haber.toDoubleOrNull() ?: 0.0 })) {
        setError(error, "El asiento no cuadra.")
        return
    }

    // Runs in the screen's composition scope, so it is cancelled if the screen leaves composition.
    scope.launch {
        // Setting saving disables both buttons and shows "Guardando..." until the finally block
        // clears it.
        setSaving(saving, true); setError(error, null)
        try {
            // The periodo id is the one captured when the button was tapped. Amounts are sent as
            // typed, with blank text sent as "0". orden numbers the kept lines from 1 in list
            // order, so dropped lines leave no gaps.
            val body = mutableMapOf<String, Any?>(
                "emprendimiento" to emprendimientoId,
                "periodo" to periodoSeleccionado.id,
                "fecha" to getFecha(fecha),
                "descripcion" to getDescripcion(descripcion),
                "tipo" to "manual",
                "moneda_funcional" to getMonedaFuncionalId(monedaFuncionalId),
                "lineas_input" to lineasValidas.mapIndexed { i, l ->
                    mapOf(
                        "cuenta_contable" to l.cuentaId,
                        "debe" to (l.debe.ifBlank { "0" }),
                        "haber" to (l.haber.ifBlank { "0" }),
                        "descripcion" to l.descripcion,
                        "orden" to i + 1
                    )
                }
            )
            val api = ApiClient.api
            // Creation and posting are two separate calls. The entry is created first, and its
            // returned id is what gets posted.
            val resp = withContext(Dispatchers.IO) { createAsientoResp(api, body) }
            if (!resp.isSuccessful) {
                // The error body is cut to 200 characters for the banner. With no body, the HTTP
                // code is shown instead.
                val err = resp.errorBody()?.string()?.take(200) ?: "Error ${resp.code()}"
                setError(error, err); return@launch
            }
            // If the response has no body or no String id, the coroutine returns with no toast and
            // no onSaved, and the finally block still clears saving.
            val nuevo = resp.body() ?: return@launch
            val nuevoId = nuevo["id"] as? String ?: return@launch
            // Only the Asentar button takes this path. Drafts stop after creation.
            if (asentar) {
                val asResp = withContext(Dispatchers.IO) { asentarAsientoResp(api, nuevoId) }
                if (!asResp.isSuccessful) {
                    val err = asResp.errorBody()?.string()?.take(200) ?: "Error al asentar"
                    // The message says the entry was created. onSaved is not called, so the user
                    // stays on the form with the error shown.
                    setError(error, "Asiento creado pero no se pudo asentar: $err")
                    return@launch
                }
            }
            // The toast text reflects which button was used, and then onSaved hands control back
            // to the caller.
            Toast.makeText(context, if (asentar) "Asentado" else "Guardado en borrador", Toast.LENGTH_SHORT).show()
            onSaved()
        } catch (e: Exception) {
            // Any exception from either call ends up in the banner, and the finally block resets
            // saving.
            setError(error, e.message ?: "Error")
        } finally { setSaving(saving, false) }
    }
}

// Contenido de la lista de captura: error, fecha y período, descripción,
// líneas del asiento, totales y botón de guardado.
private fun LazyListScope.addAsientoItems(
    error: MutableState<String?>,
    periodo: PeriodoOpcion?,
    fecha: MutableState<String>,
    descripcion: MutableState<String>,
    lineas: MutableState<List<LineaState>>,
    cuentas: MutableState<List<CuentaOpcion>>,
    totalDebe: Double,
    totalHaber: Double,
    cuadra: Boolean,
    scope: CoroutineScope,
    emprendimientoId: String,
    context: Context,
    onSaved: () -> Unit,
    puedeAsentar: Boolean,
    saving: MutableState<Boolean>,
    monedaFuncionalId: MutableState<String?>
) {
    // The error banner is added only while an error is set, as the first item in the list.
    error.value?.let { err ->
        item { errorItem(err) }
    }
    item { periodoItem(periodo, fecha) }
    item { descripcionItem(descripcion) }
    item { lineasHeaderItem(lineas) }
    // The key joins the index and the account id. Indexes are unique, so keys never collide, and
    // choosing a different account changes the row's key.
    itemsIndexed(
        items = lineas.value,
        key = { idx, l -> "${idx}:${l.cuentaId}" },
    ) { idx, l ->
        lineaItem(
            idx = idx,
            linea = l,
            cuentas = cuentas.value,
            lineas = lineas,
        )
    }
    // Called directly rather than inside item { }, because totalsItem adds its own item.
    totalsItem(totalDebe, totalHaber, cuadra)
    item {
        saveButtonItem(
            periodo = periodo,
            cuadra = cuadra,
            scope = scope,
            emprendimientoId = emprendimientoId,
            context = context,
            onSaved = onSaved,
            puedeAsentar = puedeAsentar,
            saving = saving,
            error = error,
            lineas = lineas,
            fecha = fecha,
            descripcion = descripcion,
            monedaFuncionalId = monedaFuncionalId,
        )
    }
}

/** Mensaje de error del asiento. */
@Composable
private fun errorItem(err: String) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFE53935).copy(alpha = 0.12f),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    ) {
        Text(
            text = err,
            color = Color(0xFFE53935),
            fontSize = 12.sp,
            modifier = Modifier.padding(10.dp),
        )
    }
}

/** Fecha del asiento y período contable abierto. */
@Composable
private fun periodoItem(periodo: PeriodoOpcion?, fecha: MutableState<String>) {
    // The date is free text. Each keystroke updates fecha, which recomputes periodoSeleccionado
    // and this badge.
    OutlinedTextField(
        value = fecha.value,
        onValueChange = { fecha.value = it },
        label = { Text("Fecha") },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        singleLine = true,
    )

    // Badge informativo del período que matchea.
    val tone = if (periodo != null) Color(0xFF4CAF50) else Color(0xFFE53935)
    // The period number is padded to two digits, so 3 shows as "P03", 12 as "P12", and a missing
    // numero as "P00".
    val text = if (periodo != null) "Periodo abierto: P${periodo.numero.toString().padStart(2,'0')}" else "Sin periodo abierto para esa fecha"
    Text(
        text = text,
        color = tone,
        fontSize = 11.sp,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
    )
}

/** Descripción / concepto del asiento. */
@Composable
private fun descripcionItem(descripcion: MutableState<String>) {
    // Writes each keystroke straight into the state that guardar reads.
    OutlinedTextField(
        value = descripcion.value,
        onValueChange = { descripcion.value = it },
        label = { Text("Descripción") },
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    )
}

// Journal-entry line list header: title and the add-line button.
@Composable
private fun lineasHeaderItem(
    lineasState: MutableState<List<LineaState>>
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Text(
                "Lineas (doble partida)",
                fontSize    = 13.sp,
                fontWeight  = FontWeight.SemiBold,
                color       = Abior.textSecondary,
                modifier    = Modifier.weight(1f)
            )
            // Builds a new list instead of changing the old one, so the state write triggers a
            // recomposition that adds the row.
            TextButton(onClick = {
                lineasState.value = lineasState.value + EMPTY_LINEA
            }) { Text("+ Nueva linea") }
        }
}

private fun LazyListScope.totalsItem(
    totalDebe: Double,
    totalHaber: Double,
    cuadra: Boolean
    ) {
    item {
        Spacer(Modifier.height(8.dp))
        Surface(
            shape    = RoundedCornerShape(10.dp),
            color    = Abior.bgSurface,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                TotalRow("Total DEBE:",  totalDebe,  Modifier)
                TotalRow("Total HABER:", totalHaber, Modifier)
                HorizontalDivider(color = Abior.borderDefault)
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    Text("Diferencia:", fontSize = 13.sp)
                    // Shows the absolute difference, so debe 100 with haber 99.5 displays "Q.
                    // 0.50". The color follows cuadra, so two zero totals show a 0.00 difference
                    // in the danger color.
                    Text(
                        "Q. ${fmtQ(kotlin.math.abs(totalDebe - totalHaber))}",
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        color      = if (cuadra) Abior.accentSuccess else Abior.accentDanger
                    )
                }
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    Text("Cuadra:", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        if (cuadra) "SI" else "NO",
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color      = if (cuadra) Abior.accentSuccess else Abior.accentDanger
                    )
                }
            }
        }
    }
}

// Shows the debit total, the credit total and whether the entry balances.
@Composable
private fun TotalesAsiento(totalDebe: Double, totalHaber: Double, cuadra: Boolean) {
    // Unlike totalsItem, this shows a signed difference formatted with "%.2f" in the default
    // locale, with no thousands separator or "Q." prefix.
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            Text("Total debe:", color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text("%.2f".format(totalDebe), color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.Top) {
            Text("Total haber:", color = Abior.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text("%.2f".format(totalHaber), color = Abior.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (cuadra) Icons.Outlined.CheckCircle else Icons.Outlined.Warning, null,
                modifier = Modifier.size(14.dp),
                tint = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                if (cuadra) "Cuadra" else "Diferencia: ${"%.2f".format(totalDebe - totalHaber)}",
                color = if (cuadra) Color(0xFF4CAF50) else Color(0xFFE53935),
                fontSize = 11.sp
            )
        }
    }
}

/** Una línea editable del asiento; con dos líneas no se quita ninguna. */
@Composable
private fun lineaItem(idx: Int, linea: LineaState, cuentas: List<CuentaOpcion>, lineas: MutableState<List<LineaState>>) {
    // Deletion is allowed only when there are more than two lines. The change and delete callbacks
    // are built for this row's idx.
    LineaRow(
        linea = linea,
        cuentas = cuentas,
        canDelete = lineas.value.size > 2,
        onChange = lineaSetter(lineas, idx),
        onDelete = lineaRemover(lineas, idx),
    )
}

/** Botones de guardado: asentar (exige cuadre) o guardar en borrador. */
@Composable
private fun saveButtonItem(
    periodo: PeriodoOpcion?,
    cuadra: Boolean,
    scope: CoroutineScope,
    emprendimientoId: String,
    context: Context,
    onSaved: () -> Unit,
    puedeAsentar: Boolean,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    lineas: MutableState<List<LineaState>>,
    fecha: MutableState<String>,
    descripcion: MutableState<String>,
    monedaFuncionalId: MutableState<String?>,
) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        // Asentar needs a balanced entry, a matching period and no save running. Its label shows
        // "Guardando..." during any save, including a draft save.
        Button(
            onClick = { guardar(periodo, cuadra, scope, saving, error, lineas, emprendimientoId, context, onSaved, fecha, descripcion, monedaFuncionalId, asentar = true) },
            enabled = puedeAsentar,
        ) { Text(if (saving.value) "Guardando..." else "Asentar") }
        Spacer(Modifier.width(8.dp))
        // The draft button is enabled whenever no save is running. guardar still requires a period
        // and two lines with amounts.
        OutlinedButton(
            onClick = { guardar(periodo, cuadra, scope, saving, error, lineas, emprendimientoId, context, onSaved, fecha, descripcion, monedaFuncionalId, asentar = false) },
            enabled = !saving.value,
        ) { Text("Guardar borrador") }
    }
}

@Composable
private fun TotalRow(label: String, total: Double, modifier: Modifier) {
    // Used by totalsItem for each total, formatted with fmtQ: 1250.5 shows as "Q. 1,250.50".
    Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = modifier.fillMaxWidth()) {
        Text(label, fontSize = 13.sp, color = Abior.textSecondary)
        Text("Q. ${fmtQ(total)}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Abior.textPrimary)
    }
}

/** Monto en quetzales con dos decimales y separador de miles, p. ej. 1,250.50. */
private fun fmtQ(monto: Double): String = String.format(Locale.US, "%,.2f", monto)
