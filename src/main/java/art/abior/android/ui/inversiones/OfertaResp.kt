/*
 * Posts an oferta map through the shared ApiClient.api and returns the unchecked response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient
import retrofit2.Response

internal suspend fun ofertaResp(body: Map<String, Any?>): Response<Map<String, Any?>> {
    return ApiClient.api.createOfertaVentaAccion(body)
}
