/*
 * Fetches one nota by id and returns the raw Retrofit response for callers to check.
 */
package art.abior.android.ui.creation

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.NotaDto
import retrofit2.Response

internal suspend fun fetchNota(editingNotaId: String): Response<NotaDto> = ApiClient.api.getNota(editingNotaId)
