/*
 * Sends IoT field updates for one procedPaso and returns the raw Retrofit response without
 * checking its status.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.IotProcedPasoFieldsBody
import retrofit2.Response

suspend fun updateProcedPasoIotFields(
    procedPasoId: String,
    body: IotProcedPasoFieldsBody,
): Response<Map<String, Any?>> =
    ApiClient.api.updateProcedPasoIotFields(procedPasoId, body)
