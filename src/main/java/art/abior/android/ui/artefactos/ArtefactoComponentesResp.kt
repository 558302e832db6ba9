/*
 * Fetches an artefacto's componentes, scoped by the emprendimiento held in a Compose MutableState,
 * with false as the third argument.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.ContextEmprendimiento
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Reads the state only once, when the call starts. A null context sends an empty string as the
 * emprendimiento id, and later state changes do not repeat this request.
 */
suspend fun artefactoComponentesResp(api: AbiorApi, artefactoId: String, parentEmpDelegate: MutableState<ContextEmprendimiento?>): Response<PaginatedResponse<ComponenteDto>> =
    api.getComponentes(
        parentEmpDelegate.value?.id ?: "",
        artefactoId,
        false,
    )
