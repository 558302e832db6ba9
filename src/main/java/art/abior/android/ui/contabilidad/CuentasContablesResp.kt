package art.abior.android.ui.contabilidad

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/** Cuentas contables del emprendimiento, candidatas de línea de un asiento. */
suspend fun cuentasContablesResp(
    api: AbiorApi,
    emprendimientoId: String
): Response<PaginatedResponse<Map<String, Any>>> =
    api.getCuentasContables(emprendimientoId, true, true)
