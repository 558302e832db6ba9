/*
 * Sends the acceptance for one invitation by its id and returns the Retrofit response without
 * checking it.
 */
package art.abior.android.ui.notifications

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.InvitacionDto

suspend fun aceptarInvitacionRequest(inv: InvitacionDto): retrofit2.Response<Map<String, Any?>> = ApiClient.api.aceptarInvitacion(inv.id)
