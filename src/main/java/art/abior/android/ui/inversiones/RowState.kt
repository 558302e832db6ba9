/*
 * Immutable row of strings, where only id and originalMonto may be null.
 */
package art.abior.android.ui.inversiones

internal data class RowState(
    val id: String?,
    val emprendimiento: String,
    val emprendimientoAlias: String,
    val monto: String,
    val originalMonto: String?,
)
