package art.abior.android.ui.solicitudes

import art.abior.android.data.api.ApiClient

/**
 * Saves the solicitud: updates the existing one when editing, otherwise
 * creates a new one.
 */
internal suspend fun saveSolicitudDesar(
    isEdit: Boolean,
    solicitudId: String?,
    body: Map<String, Any>,
) = if (isEdit) {
    // Editing requires a non-null solicitudId; a null id here throws before any request is sent.
    ApiClient.api.updateSolicitudDesar(solicitudId!!, body)
} else {
    ApiClient.api.createSolicitudDesar(body)
}
