/*
 * Builds the fiscal record request body from the editor's form state, sends it through
 * saveCedulaFiscal on the IO dispatcher, and reports the outcome with a toast. saveCedulaFiscal
 * chooses between create and update from isEditing. On success onSaved runs, while an error
 * response or a thrown exception only shows a message. isSaving is set back to false after every
 * path.
 */
package art.abior.android.ui.entities

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.util.CurpValidator
import art.abior.android.util.RfcValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitCedulaFiscal(
    context: Context,
    onSaved: () -> Unit,
    entidadId: String,
    esComercial: Boolean,
    rfc: MutableState<String>,
    razonSocial: MutableState<String>,
    regimenFiscal: MutableState<String>,
    codigoPostal: MutableState<String>,
    calle: MutableState<String>,
    numeroExterior: MutableState<String>,
    numeroInterior: MutableState<String>,
    colonia: MutableState<String>,
    municipio: MutableState<String>,
    estado: MutableState<String>,
    correoFacturacion: MutableState<String>,
    telefono: MutableState<String>,
    usoCfdiDefault: MutableState<String>,
    curp: MutableState<String>,
    isEditing: Boolean,
    cedulaId: String?,
    isSaving: MutableState<Boolean>,
) {
    try {
        // Free-text fields are trimmed and the RFC goes through RfcValidator.normalize, while
        // regimen_fiscal and uso_cfdi_default are sent untrimmed.
        val body = buildMap<String, Any> {
            put("entidad", entidadId)
            put("rfc", RfcValidator.normalize(rfc.value))
            put("razon_social", razonSocial.value.trim())
            put("regimen_fiscal", regimenFiscal.value)
            put("codigo_postal", codigoPostal.value.trim())
            put("calle", calle.value.trim())
            put("numero_exterior", numeroExterior.value.trim())
            put("numero_interior", numeroInterior.value.trim())
            put("colonia", colonia.value.trim())
            put("municipio", municipio.value.trim())
            put("estado", estado.value.trim())
            put("correo_facturacion", correoFacturacion.value.trim())
            put("telefono", telefono.value.trim())
            put("uso_cfdi_default", usoCfdiDefault.value)
            if (esComercial) {
                // CURP is sent only for commercial entities, and a blank value becomes an empty
                // string rather than being normalized.
                put("curp", curp.value.let { if (it.isBlank()) "" else CurpValidator.normalize(it) })
            }
        }

        val resp = withContext(Dispatchers.IO) {
            saveCedulaFiscal(isEditing, cedulaId, body)
        }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Guardado", Toast.LENGTH_SHORT).show()
            onSaved()
        } else {
            // The possibly null error body text and the HTTP status code are handed to
            // parseApiError to build the message.
            val msg = parseApiError(resp.errorBody()?.string(), resp.code())
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // Catches any exception, including the NullPointerException thrown when editing with a
        // null cedulaId.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
    isSaving.value = false
}
