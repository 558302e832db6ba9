package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.HistoriaUsuarioDto
import art.abior.android.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Builds the request from the form states and reports through them; savingState always ends false,
 * whether the call succeeds, returns an error status or throws.
 */
suspend fun crearHistoriaUsuario(
    parentType: HistoriasParentType,
    onCreated: () -> Unit,
    parentId: String,
    emprendimientoId: String?,
    aliasState: MutableState<String>,
    rolUsuarioState: MutableState<String>,
    deseoState: MutableState<String>,
    motivoState: MutableState<String>,
    criteriosState: MutableState<String>,
    prioridadState: MutableState<String>,
    errorState: MutableState<String>,
    savingState: MutableState<Boolean>,
) {
    try {
        // Exhaustive when over HistoriasParentType, so a new parent type fails to compile until it
        // gets its body field here.
        val parentField = when (parentType) {
            HistoriasParentType.PLAN -> "planes"
            HistoriasParentType.TAREA -> "tareas"
            HistoriasParentType.QUEHACER -> "quehaceres"
            HistoriasParentType.ARVER -> "arver"
            HistoriasParentType.TEST_VERSION -> "test_versions"
        }
        // Optional text fields are sent only when non-blank; alias goes through even when empty,
        // and prioridad is sent untrimmed.
        val body = buildMap<String, Any> {
            put("alias", aliasState.value.trim())
            if (rolUsuarioState.value.isNotBlank()) {
                put("rol_usuario", rolUsuarioState.value.trim())
            }
            if (deseoState.value.isNotBlank()) {
                put("deseo", deseoState.value.trim())
            }
            if (motivoState.value.isNotBlank()) {
                put("motivo", motivoState.value.trim())
            }
            if (criteriosState.value.isNotBlank()) {
                put("criterios_aceptacion", criteriosState.value.trim())
            }
            put("prioridad", prioridadState.value)
            // The parent reference is sent as a one-element list under the field named for its
            // type, e.g. "tareas" to ["abc"].
            put(parentField, listOf(parentId))
            if (emprendimientoId != null) {
                put("emprendimiento", emprendimientoId)
            }
        }

        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.createHistoriaUsuario(body)
        }
        if (resp.isSuccessful) {
            onCreated()
        } else {
            // The error body is cut to 120 characters so a long server page can't flood the error
            // text.
            val msg = resp.errorBody()?.string()?.take(120) ?: "no se pudo crear"
            errorState.value = "Error ${resp.code()}: $msg"
        }
    } catch (e: Exception) {
        errorState.value = e.message ?: "Error desconocido"
    } finally {
        savingState.value = false
    }
}

/**
 * Picks the filter parameter matching the parent type; the other id filters are left at their
 * defaults.
 */
suspend fun fetchHistoriasUsuario(
    parentType: HistoriasParentType,
    api: AbiorApi,
    parentId: String,
    cc: String,
): Response<PaginatedResponse<HistoriaUsuarioDto>> = when (parentType) {
    HistoriasParentType.PLAN -> api.getHistoriasUsuario(planId = parentId, cc = cc)
    HistoriasParentType.TAREA -> api.getHistoriasUsuario(tareaId = parentId, cc = cc)
    HistoriasParentType.QUEHACER -> api.getHistoriasUsuario(quehacerId = parentId, cc = cc)
    HistoriasParentType.ARVER -> api.getHistoriasUsuario(arverId = parentId, cc = cc)
    HistoriasParentType.TEST_VERSION -> api.getHistoriasUsuario(testVersionId = parentId, cc = cc)
}
