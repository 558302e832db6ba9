package art.abior.android.ui.tasks

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PreparacionDashboardDto
import retrofit2.Response

/** Call: obtiene el dashboard de preparación para los días seleccionados (no-cache). */
class PreparacionDashboardFetch(
    private val api: AbiorApi,
    private val dias: MutableState<Int>,
) {
    /**
     * Reads dias when the call runs, so a later change to the state applies to the next fetch
     * without recreating this object.
     */
    suspend operator fun invoke(): Response<PreparacionDashboardDto> =
        api.getPreparacionDashboard(
            dias = dias.value,
            cacheControl = "no-cache",
        )
}
