/*
 * Calls the API's delete for an assignment id and returns an unchecked response with a Unit body.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

suspend fun deleteAsignacionCasoPlanRequest(id: String): Response<Unit> = ApiClient.api.deleteAsignacionCasoPlan(id)
