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

private data class CuentaOpcion(val id: String, val codigo: String, val nombre: String)
private data class PeriodoOpcion(val id: String, val numero: Int, val fechaInicio: String, val fechaFin: String, val estado: String)

private data class LineaState(
    val cuentaId: String,
    val debe: String,
    val haber: String,
    val descripcion: String,
)

private val EMPTY_LINEA = LineaState("", "0", "0", "")

@Composable
fun AsientoCapturaScreen(
    emprendimientoId: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    var fecha by remember { mutableStateOf(today()) }
    var descripcion by remember { mutableStateOf("") }
    /**
     * Both starting lines share one EMPTY_LINEA instance, which is harmless because LineaState is
     * immutable and edits replace items.
     */
    var lineas by remember { mutableStateOf(listOf(EMPTY_LINEA, EMPTY_LINEA)) }

    var cuentas by remember { mutableStateOf(listOf<CuentaOpcion>()) }
    var periodos by remember { mutableStateOf(listOf<PeriodoOpcion>()) }
    var ejercicioId by remember { mutableStateOf<String?>(null) }
    var monedaFuncionalId by remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Load data
    LaunchedEffect(emprendimientoId) {
        loading = true
        error = null
        try {
            val api = ApiClient.api
            val ejResp = withContext(Dispatchers.IO) {
                // Only the first ejercicio on page 1 is used. If none comes back, periodos stays
                // empty, so periodoSeleccionado is null and posting stays disabled.
                api.getEjercicios(emprendimientoId, page = 1, pageSize = 1)
            }
            if (ejResp.isSuccessful) {
                val ej = ejResp.body()?.results?.firstOrNull()
                if (ej != null) {
                    ejercicioId = ej["id"] as? String
                    monedaFuncionalId = ej["moneda_funcional"] as? String

                    val perResp = withContext(Dispatchers.IO) {
                        // This runs only when the first ejercicio came back, so ejercicioId was
                        // just read from it, though it can still be null if "id" is not a String.
                        api.getPeriodos(ejercicioId, page = 1, pageSize = 100)
                    }
                    if (perResp.isSuccessful) {
                        // Periods missing an id or either date are dropped, since they can never
                        // be matched to fecha. A missing numero becomes 0 and a missing estado
                        // counts as "abierto".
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

            val cuResp = withContext(Dispatchers.IO) {
                api.getCuentasContables(emprendimientoId, page = 1, pageSize = 500)
            }
            if (cuResp.isSuccessful) {
                // Accounts without an id are dropped; a missing codigo or nombre becomes empty
                // text. Only the first 500 accounts are fetched.
                cuentas = cuResp.body()?.results.orEmpty().mapNotNull { c ->
                    CuentaOpcion(
                        id = c["id"] as? String ?: return@mapNotNull null,
                        codigo = c["codigo"] as? String ?: "",
                        nombre = c["nombre"] as? String ?: "",
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure in either fetch lands here; lists already filled before the failure are
            // kept.
            error = e.message ?: "Error al cargar datos"
        }
        // This runs after success or a caught exception, so the spinner never stays on after an
        // error.
        loading = false
    }

    /**
     * Dates are compared as strings; this matches date order only because today() and the period
     * bounds are zero-padded yyyy-MM-dd. A period needs estado "abierto" and must contain fecha on
     * both ends, inclusive; the first match in list order wins.
     */
    val periodoSeleccionado = periodos.firstOrNull { periodo ->
        periodo.estado == "abierto" && periodo.fechaInicio <= fecha && periodo.fechaFin >= fecha
    }

    /**
     * Text that does not parse, including an empty field, counts as 0.0, so a half-typed amount
     * adds nothing instead of throwing.
     */
    val totalDebe = lineas.sumOf { it.debe.toDoubleOrNull() ?: 0.0 }
    val totalHaber = lineas.sumOf { it.haber.toDoubleOrNull() ?: 0.0 }
    /**
     * A 0.01 tolerance absorbs Double rounding, e.g. 0.1 + 0.2 against 0.3. The totalDebe > 0 test
     * keeps an all-zero entry, such as the two starting lines, from counting as balanced.
     */
    val cuadra = kotlin.math.abs(totalDebe - totalHaber) <= 0.01 && totalDebe > 0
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

            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    asientoLazyContent(lineas, cuentas, totalDebe, totalHaber, cuadra, scope, emprendimientoId, context, onSaved, periodoSeleccionado, fecha, descripcion, puedeAsentar, saving, monedaFuncionalId, error)
                }
            }
        }
    }
}

private fun today(): String {
    val c = Calendar.getInstance()
    // Calendar.MONTH is zero-based, hence the + 1; for example, March 5 2024 gives "2024-03-05" in
    // the device's default time zone.
    return "%04d-%02d-%02d".format(
        c.get(Calendar.YEAR),
        c.get(Calendar.MONTH) + 1,
        c.get(Calendar.DAY_OF_MONTH)
    )
}
