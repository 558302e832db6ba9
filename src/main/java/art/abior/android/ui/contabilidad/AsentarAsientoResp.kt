package art.abior.android.ui.contabilidad

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

/** Asienta el borrador. */
suspend fun asentarAsientoResp(api: AbiorApi, nuevoId: String): Response<Map<String, Any?>> =
    api.asentarAsiento(nuevoId)
