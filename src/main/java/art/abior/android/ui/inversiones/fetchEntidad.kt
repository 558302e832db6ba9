/*
 * Requests one entity by id through getEntidad and returns the Retrofit response unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

suspend fun fetchEntidad(api: AbiorApi, entidadId: String): retrofit2.Response<Map<String, Any>> =
    api.getEntidad(entidadId)
