/*
 * Sends a PATCH that sets the desactivar_todas flag on the notification preference.
 */
package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/**
 * The request body carries only that one key.
 */
internal suspend fun patchAllDisabled(
    desactivarTodas: Boolean,
): Response<Map<String, @JvmSuppressWildcards Any>> =
    ApiClient.api.patchGenericObject(
        path = "utils/preferencias-notificacion/mi-preferencia/",
        body = mapOf("desactivar_todas" to desactivarTodas),
    )
