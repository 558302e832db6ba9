package art.abior.android.data.model

/**
 * Body para solicitar acceso a un gafete.
 *
 * `message` es opcional (texto libre que el solicitante escribe
 * para contextualizar la solicitud).
 */
data class CredacRequestAccessBody(
    val message: String? = null,
)
