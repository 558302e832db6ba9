/*
 * Fetches one page of RondaDto belonging to the entidad whose id the given state currently holds.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.RondaDto

import retrofit2.Response

/**
 * The id is read from state once per call, and the caller must check the returned Response for
 * success.
 */
suspend fun loadRondas(api: AbiorApi, state: MutableState<String>): Response<PaginatedResponse<RondaDto>> =
    api.getRondasByEntidad(entidadId = state.value)
