package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

import retrofit2.Response

/**
 * Un único request que trae el row del socio por su id.
 */
private suspend fun fetchSocio(api: AbiorApi, socioId: String): Response<Map<String, Any?>> =
    api.getSocio(socioId)
