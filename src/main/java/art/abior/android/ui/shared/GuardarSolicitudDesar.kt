/*
 * Builds a create-solicitud body from the form's state holders, sends it on Dispatchers.IO, and
 * reports the result through onCreated or error. Text fields are trimmed, desc_breve and
 * prompt_original are left out when blank, and status is fixed to en_proceso. The parent key
 * depends on parentType: emprendimiento takes the bare id; artefacto, arver and estacion take a
 * one-element list; entidad adds none. A non-2xx response or a thrown exception writes error, and
 * saving is set to false on every path.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper que guarda una SolicitudDesar nueva desde el form del usuario.
 * Se invoca desde un coroutineScope.
 *
 * Auto-setea status="en_proceso" al crear.
 */
internal suspend fun guardarSolicitudDesar(
    parentType: SolicitudesParentType,
    parentId: String,
    emprendimientoId: String?,
    alias: MutableState<String>,
    descBreve: MutableState<String>,
    promptOriginal: MutableState<String>,
    tipo: MutableState<String>,
    origen: MutableState<String>,
    prioridad: MutableState<String>,
    saving: MutableState<Boolean>,
    error: MutableState<String>,
    onCreated: () -> Unit,
) {
    try {
        val body = buildMap<String, Any> {
            put("alias", alias.value.trim())
            if (descBreve.value.isNotBlank()) put("desc_breve", descBreve.value.trim())
            if (promptOriginal.value.isNotBlank()) put("prompt_original", promptOriginal.value.trim())
            put("tipo_solicitado", tipo.value)
            put("origen", origen.value)
            put("prioridad", prioridad.value)
            put("status", "en_proceso")
            when (parentType) {
                SolicitudesParentType.EMPRENDIMIENTO -> put("emprendimiento", parentId)
                SolicitudesParentType.ARTEFACTO -> put("artefacto", listOf(parentId))
                SolicitudesParentType.ARVER -> put("arver", listOf(parentId))
                SolicitudesParentType.ESTACION -> put("estacion", listOf(parentId))
                SolicitudesParentType.ENTIDAD -> { /* sin FK al hijo */ }
            }
            // Non-emprendimiento parents can also carry their emprendimiento; for EMPRENDIMIENTO,
            // parentId already filled that key.
            if (emprendimientoId != null && parentType != SolicitudesParentType.EMPRENDIMIENTO) {
                put("emprendimiento", emprendimientoId)
            }
        }
        val resp = withContext(Dispatchers.IO) { crearSolicitudDesarResp(body) }
        if (resp.isSuccessful) {
            onCreated()
        } else {
            val code = resp.code()
            // The server text is cut to 140 characters, so a 400 shows as "Error 400: " plus at
            // most 140 characters.
            val msgBody = resp.errorBody()?.string()?.take(140) ?: "no se pudo crear"
            error.value = "Error $code: $msgBody"
        }
    } catch (ex: Exception) {
        error.value = ex.message ?: "Error desconocido"
    } finally {
        saving.value = false
    }
}
