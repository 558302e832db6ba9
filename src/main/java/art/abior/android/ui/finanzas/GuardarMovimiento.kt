/*
 * Sends either a single movement or a transfer between two wallets to the API, and reports the
 * outcome through Compose state. Request maps are built from the form state and sent through
 * ApiClient.api on Dispatchers.IO. On success the alias, amount and description fields are
 * cleared. A rejected response sets msgErrorGuardar, while any thrown Exception sets
 * msgErrorConexion. isSaving is reset at the end of every path that returns normally.
 */
package art.abior.android.ui.finanzas

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Callers must set selectedDestino whenever isTransfer is true. The messages are passed in so this
 * function only writes them into successMsg or errorMsg.
 */
internal suspend fun guardarMovimiento(
    isTransfer: Boolean, montoNum: Double?, monederoId: String?, monederoAlias: String?,
    alias: MutableState<String>, selectedDestino: MutableState<MonederoDto?>,
    monto: MutableState<String>, descBreve: MutableState<String>, config: OpConfig,
    esRecurrente: MutableState<Boolean>, frecuencia: MutableState<String>,
    cada: MutableState<String>, fechaInicio: MutableState<String>,
    fechaFin: MutableState<String>, dia1: MutableState<String>,
    dia2: MutableState<String>, isSaving: MutableState<Boolean>,
    successMsg: MutableState<String?>, errorMsg: MutableState<String?>,
    msgTransferenciaRegistrada: String, msgErrorGuardar: String,
    msgRegistrado: String, msgErrorConexion: String
) {
    try {
        // An ISO yyyy-MM-dd string, sent as fecha for transfers and one-off entries; recurring
        // entries send fecha_inicio instead.
        val today = LocalDate.now().toString()
        val api = ApiClient.api
        if (isTransfer) {
            // A transfer is stored as a payment from the source wallet plus a charge into the destination wallet
            val r1 = withContext(Dispatchers.IO) { api.registrarMovimiento(mapOf<String, Any?>("alias" to "Transferencia: ${alias.value}", "tipo" to "pago", "monto" to montoNum, "monedero" to monederoId, "es_recurrente" to false, "fecha" to today, "desc_breve" to "Transferencia a ${selectedDestino.value!!.alias}")) }
            val r2 = withContext(Dispatchers.IO) { api.registrarMovimiento(mapOf<String, Any?>("alias" to "Transferencia: ${alias.value}", "tipo" to "cobro", "monto" to montoNum, "monedero" to selectedDestino.value!!.id, "es_recurrente" to false, "fecha" to today, "desc_breve" to "Transferencia desde $monederoAlias")) }
            // Success is reported and the form cleared only when both legs are accepted.
            if (r1.isSuccessful && r2.isSuccessful) { successMsg.value = msgTransferenciaRegistrada; alias.value = ""; monto.value = ""; descBreve.value = "" }
            else errorMsg.value = msgErrorGuardar
        } else {
            val body = mutableMapOf<String, Any?>("alias" to alias.value, "tipo" to config.apiTipo, "monto" to montoNum, "monedero" to monederoId, "desc_breve" to descBreve.value, "es_recurrente" to esRecurrente.value)
            // An unparsable cada is sent as 1, so "x" becomes 1. For quincenal, unparsable days
            // fall back to 1 and 15. A blank fechaFin leaves fecha_fin out of the body.
            if (esRecurrente.value) { body["frecuencia"] = frecuencia.value; body["cada"] = cada.value.toIntOrNull() ?: 1; body["fecha_inicio"] = fechaInicio.value; if (fechaFin.value.isNotBlank()) body["fecha_fin"] = fechaFin.value; if (frecuencia.value == "quincenal") { body["dia_1"] = dia1.value.toIntOrNull() ?: 1; body["dia_2"] = dia2.value.toIntOrNull() ?: 15 } }
            else body["fecha"] = today
            val resp = withContext(Dispatchers.IO) { api.registrarMovimiento(body) }
            if (resp.isSuccessful) { successMsg.value = msgRegistrado; alias.value = ""; monto.value = ""; descBreve.value = "" }
            else errorMsg.value = msgErrorGuardar
        }
    } catch (e: Exception) { errorMsg.value = msgErrorConexion }
    // Reached after success, an error response or any caught Exception, so isSaving becomes false
    // in each of those cases.
    isSaving.value = false
}
