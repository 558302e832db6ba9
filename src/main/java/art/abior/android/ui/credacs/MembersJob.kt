/*
 * Lists the gafetes for the credac's emprendimiento; a null emprendimiento is sent as an empty
 * string, so the request still goes out.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import retrofit2.Response

internal suspend fun membersJob(api: AbiorApi, credac: CredacDto): Response<PaginatedResponse<GafeteDto>> =
    api.getGafetes(credac.emprendimiento ?: "")
