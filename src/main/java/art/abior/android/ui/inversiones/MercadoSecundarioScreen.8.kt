package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/**
 * Thin accessors over MutableState; reading value inside a composable subscribes that composable
 * to recomposition when the state changes.
 */
private fun accionIdValue(accionId: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (accionId.value)
    return result
}

private fun setAccionId(accionId: MutableState<String>, value: String) {
    accionId.value = value
}

private fun accionAliasValue(accionAlias: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (accionAlias.value)
    return result
}

private fun setAccionAlias(accionAlias: MutableState<String>, value: String) {
    accionAlias.value = value
}

private fun socioIdValue(socioId: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (socioId.value)
    return result
}

private fun setSocioId(socioId: MutableState<String>, value: String) {
    socioId.value = value
}

private fun socioAliasValue(socioAlias: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (socioAlias.value)
    return result
}

private fun setSocioAlias(socioAlias: MutableState<String>, value: String) {
    socioAlias.value = value
}

private fun cantidadValue(cantidad: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (cantidad.value)
    return result
}

private fun setCantidad(cantidad: MutableState<String>, value: String) {
    cantidad.value = value
}

private fun precioValue(precio: MutableState<String>): String {
    @Suppress("UNCHECKED_CAST")
    val result = (precio.value)
    return result
}

private fun setPrecio(precio: MutableState<String>, value: String) {
    precio.value = value
}

private fun submittingValue(submitting: MutableState<Boolean>): Boolean {
    @Suppress("UNCHECKED_CAST")
    val result = (submitting.value)
    return result
}

private fun setSubmitting(submitting: MutableState<Boolean>, value: Boolean) {
    submitting.value = value
}

/**
 * The cast is unchecked and never fails at this point; a wrong element type only surfaces later,
 * when a map value is read.
 */
private fun accionesValue(acciones: MutableState<List<Map<String, Any?>>>): List<Map<String, Any?>> {
    @Suppress("UNCHECKED_CAST")
    val result = (acciones.value as List<Map<String, Any?>>)
    return result
}

private fun setAcciones(acciones: MutableState<List<Map<String, Any?>>>, value: List<Map<String, Any?>>) {
    acciones.value = value
}

private fun sociosValue(socios: MutableState<List<Map<String, Any?>>>): List<Map<String, Any?>> {
    @Suppress("UNCHECKED_CAST")
    val result = (socios.value as List<Map<String, Any?>>)
    return result
}

private fun setSocios(socios: MutableState<List<Map<String, Any?>>>, value: List<Map<String, Any?>>) {
    socios.value = value
}

private fun loadingPickersValue(loadingPickers: MutableState<Boolean>): Boolean {
    @Suppress("UNCHECKED_CAST")
    val result = (loadingPickers.value)
    return result
}

private fun setLoadingPickers(loadingPickers: MutableState<Boolean>, value: Boolean) {
    loadingPickers.value = value
}

/**
 * Contenido del dialog para publicar una oferta: pickers de accion y socio,
 * o un indicador de carga mientras se cargan, y los campos de cantidad y precio.
 */
@Composable
private fun publicarOfertaDialogBody(
        socios: MutableState<List<Map<String, Any?>>>,
        loadingPickers: MutableState<Boolean>,
        acciones: MutableState<List<Map<String, Any?>>>,
        accionId: MutableState<String>,
        accionAlias: MutableState<String>,
        precio: MutableState<String>,
        cantidad: MutableState<String>,
        socioId: MutableState<String>,
        socioAlias: MutableState<String>,
    ) {
    // Body only: the dialog that hosts it owns every MutableState passed in and reads them back
    // when the offer is submitted.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While the picker lists load, the whole form is replaced by the spinner, so cantidad and
        // precio cannot be edited until loadingPickers turns false.
        if (loadingPickersValue(loadingPickers)) {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Abior.accentPrimary,
                )
            }
        } else {
            androidx.compose.material3.Text(
                text = "Accion",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            // The accion id and alias are written together so the two stay paired; the alias is
            // kept for display while the id marks the selected row.
            AccionPickerRow(
                items = accionesValue(acciones),
                selectedId = accionIdValue(accionId),
                onSelect = { id, alias, valor ->
                    setAccionId(accionId, id)
                    setAccionAlias(accionAlias, alias)
                    // Pre-rellena el precio con el valor_mercado si esta vacio
                    if (precioValue(precio).isBlank() && valor != null) {
                        // Only fills the price when the field is blank, so a price the user
                        // already typed survives picking another accion; valor is stored as its
                        // toString() text, so 12.5 becomes "12.5".
                        setPrecio(precio, valor.toString())
                    }
                },
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            androidx.compose.material3.Text(
                text = "Vendedor (socio)",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            // Same pairing for the seller: socioId and socioAlias are always set from one onSelect
            // call, never separately.
            SocioPickerRow(
                items = sociosValue(socios),
                selectedId = socioIdValue(socioId),
                onSelect = { id, alias ->
                    setSocioId(socioId, id)
                    setSocioAlias(socioAlias, alias)
                },
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            // Cantidad y precio como input numérico
            androidx.compose.material3.OutlinedTextField(
                value = cantidadValue(cantidad),
                onValueChange = { setCantidadFromInput(cantidad, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { androidx.compose.material3.Text("Cantidad (euros nominales)") },
                singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
            )
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            // Decimal keyboard for precio, unlike the Number keyboard for cantidad; each
            // onValueChange passes the raw text through setPrecioFromInput or
            // setCantidadFromInput, so any filtering lives there rather than here.
            androidx.compose.material3.OutlinedTextField(
                value = precioValue(precio),
                onValueChange = { setPrecioFromInput(precio, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { androidx.compose.material3.Text("Precio por unidad (€)") },
                singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Decimal,
                ),
            )
        }
    }
}
