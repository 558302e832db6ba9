package art.abior.android.ui.contabilidad

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Períodos del ejercicio seleccionado. */
suspend fun periodosResp(
    api: AbiorApi,
    ejercicioIdDelegate: MutableState<String>
): Response<PaginatedResponse<Map<String, Any?>>> =
    api.getPeriodos(ejercicioIdDelegate.value, null, null)
