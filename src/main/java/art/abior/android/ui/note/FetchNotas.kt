package art.abior.android.ui.note

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.NotaDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * First page of the notas list; returns the raw Response, callers check success and body.
 */
internal suspend fun fetchNotas(): Response<PaginatedResponse<NotaDto>> = ApiClient.api.getNotas(1)
