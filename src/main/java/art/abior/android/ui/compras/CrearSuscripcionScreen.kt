package art.abior.android.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.formatMoney
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDate

private val FRECUENCIAS = listOf("semanal" to "Semanal", "quincenal" to "Quincenal", "mensual" to "Mensual", "anual" to "Anual")

/**
 * A recurring purchase from [proveedorId] (the proveedor's Suscripciones "+"): a template orden with
 * a quantity of each of the proveedor's artículos and free lines ([LineaLibre]), its recurrence and
 * the reminders on the payment day and days before, all saved by [crearSuscripcion].
 */
@Composable
fun CrearSuscripcionScreen(proveedorId: String, emprendimientoId: String, onBack: () -> Unit, onCreated: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var articulos by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    val cantidades = remember { mutableStateMapOf<String, String>() }
    var lineasLibres by remember { mutableStateOf<List<LineaLibre>>(emptyList()) }
    var alias by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var frecuencia by remember { mutableStateOf("mensual") }
    var cada by remember { mutableStateOf("1") }
    var fechaInicio by remember { mutableStateOf(LocalDate.now().toString()) }
    var fechaFin by remember { mutableStateOf("") }
    var recordarDiaMismo by remember { mutableStateOf(true) }
    var recordarAntes by remember { mutableStateOf(false) }
    var diasAntes by remember { mutableStateOf("3") }
    var saving by remember { mutableStateOf(false) }
    LaunchedEffect(proveedorId) {
        @Suppress("UNCHECKED_CAST")
        articulos = runCatching { withContext(Dispatchers.IO) { articulosByProveedorRequest(ApiClient.api, proveedorId).body()?.results } }
            .getOrNull().orEmpty().map { it.filterValues { v -> v != null } as Map<String, Any> }
    }
    val cantidadesNum = cantidades.mapValues { it.value.toDoubleOrNull() ?: 0.0 }
    val totalLineas = cantidadesNum.count { it.value > 0 } + lineasLibres.size

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = Abior.textPrimary) }
            Text("Nueva suscripción", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(alias, { alias = it }, Modifier.fillMaxWidth(), label = { Text("Alias *") }, singleLine = true)
            OutlinedTextField(desc, { desc = it }, Modifier.fillMaxWidth(), label = { Text("Descripción") })
            Text("Artículos", color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
            articulos.forEach { a ->
                val id = a["id"] as? String ?: return@forEach
                val costo = (a["costo"] as? Number)?.toDouble() ?: (a["costo"] as? String)?.toDoubleOrNull() ?: 0.0
                OutlinedTextField(cantidades[id] ?: "", { cantidades[id] = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("${a["alias"] ?: ""} (${formatMoney(costo)})") })
            }
            Text("Líneas libres", color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
            lineasLibres.forEach { Text("${it.descripcion} × ${it.cantidad} · ${formatMoney(it.costo)}", color = Abior.textPrimary, fontSize = 13.sp) }
            NuevaLineaLibre { lineasLibres = lineasLibres + it }
            Text("Frecuencia", color = Abior.textSecondary, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FRECUENCIAS.forEach { (key, label) -> FilterChip(frecuencia == key, { frecuencia = key }, { Text(label, fontSize = 12.sp) }) }
            }
            OutlinedTextField(cada, { cada = it }, Modifier.fillMaxWidth(), label = { Text("Cada") }, singleLine = true)
            OutlinedTextField(fechaInicio, { fechaInicio = it }, Modifier.fillMaxWidth(), label = { Text("Fecha de inicio") }, singleLine = true)
            OutlinedTextField(fechaFin, { fechaFin = it }, Modifier.fillMaxWidth(), label = { Text("Fecha de fin") }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(recordarDiaMismo, { recordarDiaMismo = it }); Text("Recordar el día de pago", color = Abior.textPrimary)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(recordarAntes, { recordarAntes = it }); Text("Recordar días antes", color = Abior.textPrimary)
            }
            if (recordarAntes) OutlinedTextField(diasAntes, { diasAntes = it }, Modifier.fillMaxWidth(), label = { Text("Días antes") }, singleLine = true)
            Button(
                onClick = {
                    saving = true
                    scope.launch {
                        context.crearSuscripcion(totalLineas, proveedorId, emprendimientoId, alias, desc, "", "", "", "", "",
                            cantidadesNum, articulos, lineasLibres, frecuencia, cada, fechaInicio, fechaFin, diasAntes,
                            recordarDiaMismo, recordarAntes, onCreated) { saving = it }
                    }
                },
                enabled = !saving && alias.isNotBlank() && totalLineas > 0,
                modifier = Modifier.padding(vertical = 12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) { Text(if (saving) "Guardando..." else "Crear suscripción") }
        }
    }
}

/** Descripción, cantidad and costo of a [LineaLibre] (a subscription's or an orden's), added once both numbers parse. */
@Composable
internal fun NuevaLineaLibre(onAdd: (LineaLibre) -> Unit) {
    var descripcion by remember { mutableStateOf("") }
    var cantidad by remember { mutableStateOf("1") }
    var costo by remember { mutableStateOf("") }
    OutlinedTextField(descripcion, { descripcion = it }, Modifier.fillMaxWidth(), label = { Text("Descripción de la línea") }, singleLine = true)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(cantidad, { cantidad = it }, Modifier.weight(1f), label = { Text("Cantidad") }, singleLine = true)
        OutlinedTextField(costo, { costo = it }, Modifier.weight(1f), label = { Text("Costo") }, singleLine = true)
    }
    val linea = cantidad.toDoubleOrNull()?.let { c -> costo.toDoubleOrNull()?.let { LineaLibre(descripcion, c, it) } }
    TextButton(onClick = { onAdd(linea!!); descripcion = ""; cantidad = "1"; costo = "" }, enabled = descripcion.isNotBlank() && linea != null) {
        Text("Agregar línea", color = Abior.accentPrimary)
    }
}
