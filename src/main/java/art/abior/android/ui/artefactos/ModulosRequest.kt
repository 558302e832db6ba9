/*
 * Invoking lists modulos for the bound artefacto within the current parent emprendimiento and
 * returns the raw Retrofit response.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ContextEmprendimiento
import art.abior.android.data.model.ModuloDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal class ModulosRequest(
    private val api: AbiorApi,
    private val artefactoId: String,
    private val parentEmp: MutableState<ContextEmprendimiento?>
) {
    suspend operator fun invoke(): Response<PaginatedResponse<ModuloDto>> {
        // The state is read on each call, so later changes apply; a null state sends an empty id.
        val empId = parentEmp.value?.id ?: ""
        return api.getModulos(empId, artefactoId, false)
    }
}
