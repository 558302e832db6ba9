/*
 * Fetches the credac access request tied to a notification, passing its objectId, or an empty
 * string when objectId is null.
 */
package art.abior.android.ui.notifications

import androidx.compose.runtime.Composable
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.NotificacionDto
import retrofit2.Response

@Composable
internal fun rememberObtenerSolicitudCredac(): suspend (NotificacionDto) -> Response<CredacAccessRequestDto> =
    { notif ->
        ApiClient.api.getCredacAccessRequest(notif.objectId.orEmpty())
    }
