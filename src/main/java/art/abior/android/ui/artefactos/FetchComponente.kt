/*
 * Requests diseno/componentes/<id>/ through getGenericObject and returns the raw Retrofit
 * response, whose body is a string-keyed map.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.api.AbiorApi

import retrofit2.Response

internal suspend fun fetchComponente(api: AbiorApi, componenteId: String): Response<Map<String, Any>> =
    api.getGenericObject("diseno/componentes/$componenteId/")
