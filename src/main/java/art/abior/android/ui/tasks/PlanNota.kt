/*
 * Immutable note value: id and alias are always set, but contenido may be null.
 */
package art.abior.android.ui.tasks

data class PlanNota(val id: String, val alias: String, val contenido: String?)
