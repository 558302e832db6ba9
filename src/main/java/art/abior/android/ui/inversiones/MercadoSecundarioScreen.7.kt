package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CrearOfertaRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PublicarOfertaDialog(
    entidadId: String,
    onDismiss: () -> Unit,
    onPublicado: () -> Unit,
    socioVendedorIdInicial: String? = null
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    val accionId = remember { mutableStateOf("") }
    val accionAlias = remember { mutableStateOf("") }
    // Only the ID is prefilled. The visible alias is filled once the socios list arrives, and
    // stays blank if that ID is not in the list.
    val socioId = remember { mutableStateOf(socioVendedorIdInicial ?: "") }
    val socioAlias = remember { mutableStateOf("") }
    val cantidad = remember { mutableStateOf("") }
    val precioUnitario = remember { mutableStateOf("") }
    val enviando = remember { mutableStateOf(false) }
    // Rows are plain maps read by the "id" and "alias" keys. A missing or non-String value shows
    // as an empty string in the menus.
    val acciones = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val socios = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val loadingPickers = remember { mutableStateOf(true) }

    // Keyed on entidadId, so the pickers reload when the entity changes. The earlier selections
    // are not cleared when that happens.
    LaunchedEffect(entidadId) {
        loadingPickers.value = true
        // Both lists sit in one try. If the acciones call throws, socios is never fetched and
        // stays empty. A non-successful response only skips that list.
        try {
            val api = ApiClient.api
            val accRes = withContext(Dispatchers.IO) { api.listAcciones(entidadId = entidadId) }
            if (accRes.isSuccessful) {
                acciones.value = accRes.body()?.results ?: emptyList()
            }
            val socRes = withContext(Dispatchers.IO) { api.listSocios(entidadId = entidadId) }
            if (socRes.isSuccessful) {
                // Reduced to id and alias only, the same shape the dropdown reads.
                socios.value = (socRes.body()?.results ?: emptyList()).map { s ->
                    mapOf("id" to s.id, "alias" to s.alias)
                }
            }
            // Preseleccionar alias del vendedor si se pasó ID inicial
            socioVendedorIdInicial?.let { id ->
                socios.value.find { it["id"] == id }?.let { socioAlias.value = it["alias"] as? String ?: "" }
            }
        } catch (e: Exception) {
            // Shown on whichever context the effect runs in. LaunchedEffect uses the composition's
            // main dispatcher, so no withContext is needed here.
            Toast.makeText(ctx, e.message ?: "Error al cargar listas", Toast.LENGTH_LONG).show()
        }
        // Runs after the catch as well, so the loading hint always goes away, even when a list
        // failed to load.
        loadingPickers.value = false
    }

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

@Composable
private fun confirmButtonContent(scope: kotlinx.coroutines.CoroutineScope, onPublicado: () -> Unit, ctx: android.content.Context, enviandoState: androidx.compose.runtime.MutableState<Boolean>, accionId: androidx.compose.runtime.MutableState<String>, socioId: androidx.compose.runtime.MutableState<String>, cantidad: androidx.compose.runtime.MutableState<String>, precioUnitario: androidx.compose.runtime.MutableState<String>) {
    Button(
        onClick = {
            val c = cantidad.value.toDoubleOrNull() ?: 0.0
            val p = precioUnitario.value.toDoubleOrNull() ?: 0.0
            when {
                accionId.value.isBlank() -> Toast.makeText(ctx, "Elige la acción", Toast.LENGTH_SHORT).show()
                socioId.value.isBlank() -> Toast.makeText(ctx, "Elige el socio vendedor", Toast.LENGTH_SHORT).show()
                c <= 0 -> Toast.makeText(ctx, "Cantidad debe ser mayor que 0", Toast.LENGTH_SHORT).show()
                p <= 0 -> Toast.makeText(ctx, "Precio unitario debe ser mayor que 0", Toast.LENGTH_SHORT).show()
                else -> {
                    scope.launch {
                        enviandoState.value = true
                        try {
                            // Both timestamps are ISO-8601 with the device's offset, taken from
                            // two separate clock reads. The expiry is 30 days after the second
                            // read, for example created 2024-03-01T10:00+01:00 expires
                            // 2024-03-31T10:00+01:00.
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
                                val body = res.errorBody()?.string()
                                val msg = when {
                                    // Takes the text after the first `detail":"` up to the next
                                    // `"}`. If that closing marker is missing, the whole raw body
                                    // is kept, so a partial JSON body is shown as it is rather
                                    // than cut short.
                                    !body.isNullOrBlank() && body.contains("detail") -> body.substringAfter("detail\":\"").substringBefore("\"}", body)
                                    !body.isNullOrBlank() -> body
                                    else -> res.message()
                                }
                                // Switches to Main explicitly for the toast, after the IO block
                                // has returned.
                                withContext(Dispatchers.Main) { Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) { Toast.makeText(ctx, e.message ?: "Error", Toast.LENGTH_LONG).show() }
                        }
                        // Reached after success, error response and exception alike, so the button
                        // is enabled again. A throw inside onPublicado would skip it, because only
                        // the network part is inside try.
                        enviandoState.value = false
                    }
                }
            }
        },
        enabled = !enviandoState.value
    ) {
        Text(if (enviandoState.value) "Publicando…" else "Publicar oferta")
    }
}

@Composable
private fun dismissButtonContent(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("Cancelar") }
}

@Composable
private fun textContent(loadingPickersState: androidx.compose.runtime.MutableState<Boolean>, accionesState: androidx.compose.runtime.MutableState<List<Map<String, Any?>>>, accionId: androidx.compose.runtime.MutableState<String>, accionAlias: androidx.compose.runtime.MutableState<String>, precioUnitario: androidx.compose.runtime.MutableState<String>, sociosState: androidx.compose.runtime.MutableState<List<Map<String, Any?>>>, socioId: androidx.compose.runtime.MutableState<String>, socioAlias: androidx.compose.runtime.MutableState<String>, cantidad: androidx.compose.runtime.MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Publicar oferta pública", fontWeight = FontWeight.Bold)
        Text("Cualquier socio puede adquirir esta oferta comprando desde su entidad.", style = MaterialTheme.typography.bodySmall)
        if (loadingPickersState.value) Text("Cargando acciones y socios…", style = MaterialTheme.typography.bodySmall)
        var expAccion by remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth()) {
            // Read-only, so the value can only come from the menu. The ID and the shown alias are
            // set together on pick.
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
        // Holds every loaded socio, with no filtering.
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
        OutlinedTextField(
            value = cantidad.value,
            onValueChange = { cantidad.value = it },
            label = { Text("Cantidad *") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
    }
}
