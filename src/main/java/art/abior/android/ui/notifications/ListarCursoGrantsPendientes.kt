package art.abior.android.ui.notifications

import androidx.compose.runtime.Composable
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PendingCursoGrantDto
import retrofit2.Response

/**
 * The lambda only builds the request; callers must invoke it from a coroutine and check the
 * Response themselves.
 */
@Composable
internal fun rememberListarCursoGrantsPendientes(): suspend () -> Response<PaginatedResponse<PendingCursoGrantDto>> {
    // No requiere scope propio: las llamadas a ApiClient son suspend.
    return {
        // Solo se pasa el filtro de pendientes; el resto usa los valores por defecto.
        ApiClient.api.listPendingCursoGrants(
            status = "pending",
        )
    }
}
