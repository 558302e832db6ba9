package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

// The second parameter is left at its default value.
suspend fun fetchTxResp(api: AbiorApi, entidadId: String, cache: String): retrofit2.Response<art.abior.android.data.model.PaginatedResponse<Map<String, Any>>> =
    api.getTransaccionesAccion(entidadId, cacheControl = cache)
