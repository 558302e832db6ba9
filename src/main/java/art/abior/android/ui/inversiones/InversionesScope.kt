package art.abior.android.ui.inversiones

/**
 * Modos de alcance de datos para la pantalla de Inversiones.
 */
sealed class InversionesScope {
    data class Emprendimiento(val id: String) : InversionesScope()
    data class Entidad(val id: String) : InversionesScope()
    /**
     * A single instance with no id, unlike the other two scopes.
     */
    object Todas : InversionesScope()
}
