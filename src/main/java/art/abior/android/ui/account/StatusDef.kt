package art.abior.android.ui.account

/**
 * Definición de una fila en la matriz de preferencias de estado↔notificación.
 * @param key       Status del backend.
 * @param label     Etiqueta legible.
 * @param recomendado  Si la opción es recomendada.
 */
internal data class StatusDef(
    val key: String,
    val label: String,
    val recomendado: Boolean,
)
