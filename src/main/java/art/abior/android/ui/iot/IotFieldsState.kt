/*
 * Holds immutable form values for an IoT action, starting disabled with no actuador chosen.
 */
package art.abior.android.ui.iot

data class IotFieldsState(
    val enabled: Boolean = false,
    val actuadorId: String? = null,
    val accion: String = "on",
    val valorAccion: String = "",
    val esperarSegundos: Int = 0,
    val modo: String = "auto",
)
