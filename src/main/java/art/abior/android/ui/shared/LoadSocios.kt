/*
 * Loads one page of SocioDto for the entidad whose id is currently stored in the given state.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SocioDto

import retrofit2.Response

/**
 * The state is read when the call starts, and HTTP error statuses are returned in the Response for
 * the caller to inspect.
 */
suspend fun loadSocios(api: AbiorApi, state: MutableState<String>): Response<PaginatedResponse<SocioDto>> =
    api.getSociosByEntidad(entidadId = state.value)
