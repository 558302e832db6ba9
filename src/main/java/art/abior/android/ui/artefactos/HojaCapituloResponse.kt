/*
 * Fetches one capitulo as an untyped map by interpolating capId into the artefa/capitulos/ path.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

internal suspend fun hojaCapituloResponse(api: AbiorApi, capId: String): Response<Map<String, Any>> =
    api.getGenericObject("artefa/capitulos/$capId/")
