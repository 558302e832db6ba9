/*
 * Sends the body to createPlan and returns the Retrofit response unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.ApiClient

import retrofit2.Response

suspend fun crearPlanRequest(body: Map<String, Any>): Response<Map<String, Any?>> = ApiClient.api.createPlan(body)
