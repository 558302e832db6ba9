/*
 * Immutable value that compares equal by its three strings: alias, contenidoPlano and updated.
 */
package art.abior.android.ui.creation

data class NotaSnapshot(val alias: String, val contenidoPlano: String, val updated: String)
