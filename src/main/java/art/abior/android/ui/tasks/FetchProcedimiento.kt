/*
 * Fetches one procedure by id as an untyped map of field names to nullable values.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi

import retrofit2.Response

internal suspend fun fetchProcedimiento(
    api: AbiorApi,
    procedimientoId: String,
): Response<Map<String, Any?>> =
    api.getProcedimiento(procedimientoId)
