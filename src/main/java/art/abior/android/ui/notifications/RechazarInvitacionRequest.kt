/*
 * Sends the rejection for one invitation by its id and returns the Retrofit response without
 * checking it.
 */
package art.abior.android.ui.notifications

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.InvitacionDto

suspend fun rechazarInvitacionRequest(inv: InvitacionDto): retrofit2.Response<Map<String, Any>> = ApiClient.api.rechazarInvitacion(inv.id)
