package art.abior.android.data.model

/**
 * Body para activar/desactivar un agente de escrow.
 */
data class CredacEscrowAgentActivateBody(
    val activo: Boolean
)
