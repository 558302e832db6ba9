package art.abior.android.ui.inversiones

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file is one slice of the top-level functions of the secondary-market screen. It covers the
// publish-offer button and its input filters, the cancel button, and the buy-offer dialog. The
// helpers below live in other slices and are used here with these signatures:
//   fun getAccionId(accionId: MutableState<String>): String
//   fun getSocioId(socioId: MutableState<String>): String
//   fun setSocioId(socioId: MutableState<String>, value: String)
//   fun setSocioAlias(socioAlias: MutableState<String>, value: String)
//   fun isSubmitting(submitting: MutableState<Boolean>): Boolean
//   fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean)
//   fun getCantidad(cantidad: MutableState<String>): String
//   fun setCantidad(cantidad: MutableState<String>, value: String)
//   fun getPrecio(precio: MutableState<String>): String
//   fun setPrecio(precio: MutableState<String>, value: String)
//   fun getCantidadStr(cantidadStr: MutableState<String>): String
//   fun setSocios(socios: MutableState<List<Map<String, Any?>>>, list: List<Map<String, Any?>>)
//   suspend fun publicarOfertaRequest(onPublicado: () -> Unit, context: Context, accionId: MutableState<String>, socioId: MutableState<String>, cantidad: MutableState<String>, precio: MutableState<String>, submitting: MutableState<Boolean>)
//   suspend fun fetchSocios(entidadId: String): Response<PaginatedResponse<SocioDto>>
//   @Composable fun confirmarCompra(cantidad: Int, cantDisponible: Int, onComprar: (Int, String) -> Unit, socioId: MutableState<String>)
//   @Composable fun cancelarOferta(onCancelar: () -> Unit, onDismiss: () -> Unit)
//   @Composable fun ofertaDetalle(accion: String, serie: String, socioVendedor: String, cantDisponible: Int, precio: Double, cantidad: Int, total: Double, cantidadStr: MutableState<String>, socios: MutableState<List<Map<String, Any?>>>, socioId: MutableState<String>, socioAlias: MutableState<String>)

// ── PublicarOfertaDialog ──────────────────────────────────────────────────────

fun selectSocio(socioId: MutableState<String>, socioAlias: MutableState<String>, id: String, alias: String) {
    setSocioId(socioId, id)
    setSocioAlias(socioAlias, alias)
}

fun filterCantidadInput(cantidad: MutableState<String>, input: String) {
    // Signs, separators and spaces are dropped, so the quantity holds only digits, and pasting
    // "1,000" gives "1000".
    setCantidad(cantidad, input.filter { it.isDigit() })
}

fun filterPrecioInput(precio: MutableState<String>, input: String) {
    // Only digits and dots pass, so several dots such as "1.2.3" can still get through; the value
    // is kept as text here.
    setPrecio(precio, input.filter { it.isDigit() || it == '.' })
}

@Composable
fun publicarOfertaButton(
    scope: CoroutineScope,
    onPublicado: () -> Unit,
    context: Context,
    submitting: MutableState<Boolean>,
    accionId: MutableState<String>,
    socioId: MutableState<String>,
    cantidad: MutableState<String>,
    precio: MutableState<String>,
) {
    // Publishing needs a non-blank action, socio, quantity and price, and no request already in
    // flight.
    val enabled = !isSubmitting(submitting) && getAccionId(accionId).isNotBlank() &&
        getSocioId(socioId).isNotBlank() && getCantidad(cantidad).isNotBlank() &&
        getPrecio(precio).isNotBlank()
    // The lambda is remembered by scope, onPublicado and context only; it reads the form through
    // the MutableState holders, so it still sends current values without being rebuilt on each
    // keystroke.
    val onClick: () -> Unit = remember(scope, onPublicado, context) {
        {
            // Submitting is set before the launch so the button disables and relabels at once,
            // which blocks a second tap from publishing twice; publicarOfertaRequest receives the
            // same state to clear it.
            setSubmitting(submitting, true)
            scope.launch {
                publicarOfertaRequest(onPublicado, context, accionId, socioId, cantidad, precio, submitting)
            }
        }
    }
    TextButton(onClick = onClick, enabled = enabled) {
        Text(if (isSubmitting(submitting)) "Publicando..." else "Publicar")
    }
}

@Composable
fun publicarOfertaCancel(onDismiss: () -> Unit) {
    TextButton(onDismiss) { Text("Cancelar") }
}

// ── OfertaAccionDialog ────────────────────────────────────────────────────────

@Composable
private fun OfertaAccionDialog(
    oferta: Map<String, Any?>,
    entidadId: String,
    onDismiss: () -> Unit,
    onComprar: (Int, String) -> Unit,
    onCancelar: () -> Unit,
) {
    val context = LocalContext.current
    // Missing or non-numeric fields fall back to defaults, so a malformed offer shows 0 available
    // at price 0.0 instead of failing.
    val cantDisponible = (oferta["cantidad_disponible"] as? Number)?.toInt() ?: 0
    val precio = (oferta["precio_por_accion"] as? Number)?.toDouble() ?: 0.0
    val socioVendedor = oferta["socio_vendedor_alias"] as? String ?: "—"
    val accion = oferta["accion_alias"] as? String ?: "Accion"
    val serie = oferta["accion_serie"] as? String ?: ""

    // These holders survive recomposition but start empty each time the dialog enters composition.
    val cantidadStr = remember { mutableStateOf("") }
    val socioId = remember { mutableStateOf("") }
    val socioAlias = remember { mutableStateOf("") }
    val socios = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }

    // Keyed on entidadId, so the socio list is fetched again only when the entity changes; a
    // failed or thrown request leaves the list empty and the dialog still opens.
    LaunchedEffect(entidadId) {
        try {
            val resp = withContext(Dispatchers.IO) { fetchSocios(entidadId) }
            if (resp.isSuccessful) {
                setSocios(
                    socios,
                    resp.body()?.results?.map { mapOf("id" to it.id, "alias" to it.alias) } ?: emptyList()
                )
            }
        } catch (_: Exception) {}
    }

    // A blank or non-numeric entry, or one too large for Int, counts as 0; for example "3" at a
    // price of 12.5 gives a total of 37.5.
    val cantidad = getCantidadStr(cantidadStr).toIntOrNull() ?: 0
    val total = cantidad * precio

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Comprar accion") },
        text = {
            ofertaDetalle(accion, serie, socioVendedor, cantDisponible, precio, cantidad, total, cantidadStr, socios, socioId, socioAlias)
        },
        confirmButton = {
            confirmarCompra(cantidad, cantDisponible, onComprar, socioId)
        },
        dismissButton = {
            cancelarOferta(onCancelar, onDismiss)
        },
    )
}
