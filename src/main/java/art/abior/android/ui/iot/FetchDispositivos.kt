/*
 * Lists the dispositivos scoped to one emprendimiento and returns Retrofit's raw paginated
 * response.
 */
package art.abior.android.ui.iot

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * The id goes straight to listDispositivos with no validation or paging arguments.
 */
internal suspend fun fetchDispositivos(dispositivosScopeEmprendimientoId: String): Response<PaginatedResponse<DispositivoDto>> = ApiClient.api.listDispositivos(dispositivosScopeEmprendimientoId)
