/*
 * Asks the server to mark all notifications read and returns the response unchecked.
 */
package art.abior.android.ui.notifications

import art.abior.android.data.api.ApiClient

suspend fun markAllNotificacionesLeidasRequest(): retrofit2.Response<Map<String, Any>> = ApiClient.api.markAllNotificacionesLeidas()
