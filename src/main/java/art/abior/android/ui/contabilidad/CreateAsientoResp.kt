package art.abior.android.ui.contabilidad

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/** Crea el asiento en borrador. */
suspend fun createAsientoResp(api: AbiorApi, body: Map<String, Any?>): Response<Map<String, Any?>> =
    api.createAsiento(body)
