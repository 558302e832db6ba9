/*
 * Posts a regla creation request through the shared API client.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ReglaCreateBody
import art.abior.android.data.model.ReglaDto
import retrofit2.Response

/**
 * Callers check isSuccessful, since HTTP errors come back in the Response instead of throwing.
 */
internal suspend fun createRegla(body: ReglaCreateBody): Response<ReglaDto> = ApiClient.api.createRegla(body)
