/*
 * Makes the same request as fetchComponente, but against diseno/modulos/<id>/, and returns the raw
 * Retrofit response.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

import retrofit2.Response

internal suspend fun fetchModulo(api: AbiorApi, moduloId: String): Response<Map<String, Any>> =
    api.getGenericObject("diseno/modulos/$moduloId/")
