/*
 * Loads the InvitacionDto page for an emprendimiento through AbiorApi and returns the Retrofit
 * Response without checking it.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ContextEmprendimiento
import art.abior.android.data.model.InvitacionDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

/**
 * Only emprendimiento.id reaches the API, so other fields of the context object have no effect on
 * the request.
 */
suspend fun fetchInvitaciones(api: AbiorApi, emprendimiento: ContextEmprendimiento): Response<PaginatedResponse<InvitacionDto>> =
    api.getInvitacionesByEmprendimiento(emprendimiento.id)
