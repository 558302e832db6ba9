package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArverDto
import retrofit2.Response

/**
 * Llamada a la API que cambia el estado del arver a [newStatus].
 */
internal suspend fun sendArverStatusUpdate(
    arverId: String,
    newStatus: String,
): Response<ArverDto> =
    ApiClient.api.updateArverStatus(arverId, mapOf("status" to newStatus))
