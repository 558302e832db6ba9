package art.abior.android.ui.account

import art.abior.android.data.api.ApiClient
import retrofit2.Response

/** Patch a un campo de preferencias de notificación (PATCH /mi-preferencia/). */
internal suspend fun savePreference(field: String, value: Boolean): Response<Map<String, @JvmSuppressWildcards Any>> =
    ApiClient.api.patchGenericObject(
        path = "utils/preferencias-notificacion/mi-preferencia/",
        body = mapOf(field to value),
    )
