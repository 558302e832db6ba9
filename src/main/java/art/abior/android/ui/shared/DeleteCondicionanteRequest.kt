/*
 * Deletes a condicionante by its id alone and returns the raw Retrofit response unchecked.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CondicionanteDto
import retrofit2.Response

suspend fun deleteCondicionanteRequest(c: CondicionanteDto): Response<Unit> = ApiClient.api.deleteCondicionante(c.id)
