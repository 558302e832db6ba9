package art.abior.android.data.model

/**
 * Body para configurar el escrow agent de un emprendimiento.
 */
data class CredacEscrowAgentSetupBody(
    val emprendimiento: String,
    val activo: Boolean = true,
)
