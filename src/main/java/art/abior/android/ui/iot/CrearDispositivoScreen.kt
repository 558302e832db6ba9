/*
 * Form that creates an IoT device under one of the user's emprendimientos, optionally by
 * instantiating one of that emprendimiento's modelos. The first effect loads the emprendimientos
 * from userContext and preselects the first one. The second effect, keyed on the selected
 * emprendimiento, clears the modelo choice and loads that emprendimiento's modelos. Saving sends
 * either the instantiate body or the plain create body. A successful response with a body hands
 * the new id to onCreated; anything else keeps the form open and shows the error.
 */
package art.abior.android.ui.iot

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.DispositivoCreateBody
import art.abior.android.data.model.InstanciarModeloBody
import art.abior.android.ui.agentes.userContext
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Nuevo dispositivo IoT (el "+" de la lista): alias, emprendimiento y, si se elige, el modelo del
 * emprendimiento del que se instancia con sus sensores y actuadores ([instanciarModeloResponse]);
 * sin modelo se registra solo ([createDispositivoResponse]).
 */
@Composable
fun CrearDispositivoScreen(onBack: () -> Unit = {}, onCreated: (id: String) -> Unit = {}) {
    val scope = rememberCoroutineScope()
    var emprendimientos by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var emprendimiento by remember { mutableStateOf<String?>(null) }
    var modelos by remember { mutableStateOf<List<DispModeloDto>>(emptyList()) }
    // A MutableState object rather than a delegated var, because instanciarModeloResponse is given
    // the state itself, not its value.
    val modeloId = remember { mutableStateOf<String?>(null) }
    var alias by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Any failure leaves the list empty, which keeps emprendimiento null and the save button
        // disabled.
        emprendimientos = runCatching { withContext(Dispatchers.IO) { userContext().body()?.emprendimientos } }.getOrNull().orEmpty().map { it.id to it.alias }
        emprendimiento = emprendimientos.firstOrNull()?.first
    }
    LaunchedEffect(emprendimiento) {
        // Cleared before loading, so a modelo of the previously chosen emprendimiento is never
        // submitted with the new one.
        modeloId.value = null
        val emp = emprendimiento ?: return@LaunchedEffect
        // A failed load gives an empty list, leaving only "Sin modelo" to choose.
        modelos = runCatching { withContext(Dispatchers.IO) { fetchDispModelos(emp).body()?.results } }.getOrNull().orEmpty()
    }
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás", tint = Abior.textPrimary) }
            Text("Nuevo dispositivo", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(value = alias, onValueChange = { alias = it }, label = { Text("Alias") }, modifier = Modifier.fillMaxWidth())
            Text("Emprendimiento", color = Abior.textMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                emprendimientos.forEach { (id, nombre) -> FilterChip(selected = emprendimiento == id, onClick = { emprendimiento = id }, label = { Text(nombre) }) }
            }
            Text("Modelo", color = Abior.textMuted, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // "Sin modelo" is selected whenever modeloId is null, which is the default and the
                // state after every change of emprendimiento.
                FilterChip(selected = modeloId.value == null, onClick = { modeloId.value = null }, label = { Text("Sin modelo") })
                modelos.forEach { m ->
                    FilterChip(selected = modeloId.value == m.id, onClick = { modeloId.value = m.id }, label = { Text(m.alias ?: m.dispModeloRef ?: m.id) })
                }
            }
            if (error.isNotEmpty()) Text(error, color = Abior.accentDanger, fontSize = 12.sp)
        }
        // Enabled only with a non-blank alias and a chosen emprendimiento, and onClick returns
        // early in that same case; the modelo is optional.
        Button(
            onClick = {
                val emp = emprendimiento ?: return@Button
                scope.launch {
                    val resp = runCatching {
                        withContext(Dispatchers.IO) {
                            // A selected modelo routes to instanciarModeloResponse, otherwise to
                            // createDispositivoResponse. Both bodies carry the trimmed alias, so "
                            // sensor 1 " is sent as "sensor 1".
                            if (modeloId.value != null) instanciarModeloResponse(InstanciarModeloBody(alias.trim(), emp), modeloId)
                            else createDispositivoResponse(DispositivoCreateBody(alias.trim(), emp))
                        }
                    }
                    // Only a successful response whose body is non-null counts as created.
                    val creado = resp.getOrNull()?.takeIf { it.isSuccessful }?.body()
                    // Any other outcome sets error: "HTTP 403" for a 403 response, "HTTP <code>"
                    // also when a success has no body, and "Error: " plus the exception message
                    // when the call threw.
                    if (creado != null) onCreated(creado.id)
                    else error = resp.getOrNull()?.let { "HTTP ${it.code()}" } ?: "Error: ${resp.exceptionOrNull()?.message}"
                }
            },
            enabled = alias.isNotBlank() && emprendimiento != null,
            colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            modifier = Modifier.fillMaxWidth().padding(20.dp),
        ) { Text(stringResource(R.string.action_save)) }
    }
}
