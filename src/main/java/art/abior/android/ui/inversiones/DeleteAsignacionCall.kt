/*
 * Wraps the API call that deletes one assignment by id, returning the raw Retrofit response.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi

import retrofit2.Response

internal class DeleteAsignacionCall(
    private val api: AbiorApi,
    private val id: String,
) {
    suspend operator fun invoke(): Response<Unit> = api.deleteAsignacionCasoEmprendimiento(id)
}
