package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * Guarda una celda de la matriz estado↔notificación.
 * Endpoint: POST /utils/preferencias-status-change/
 * Body: { tipo, status, enabled }
 */
internal suspend fun saveStatusValue(
    tipo: String,
    status: String,
    enabled: Boolean,
): Response<Map<String, @JvmSuppressWildcards Any>> =
    ApiClient.api.postGenericObject(
        path = "utils/preferencias-status-change/",
        body = mapOf(
            "tipo"    to tipo,
            "status"  to status,
            "enabled" to enabled,
        ),
    )
