/*
 * Fetches a hoja as an untyped map by interpolating hojaId into the artefa/hojas/ path.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun hojaRawResponse(api: AbiorApi, hojaId: String): Response<Map<String, Any>> =
    api.getGenericObject("artefa/hojas/$hojaId/")
