/*
 * Lists the ronda tabs, each carrying the label text shown for it.
 */
package art.abior.android.ui.inversiones

internal enum class RondaTab(val label: String) { Aportaciones("Aportaciones"), AccionesEmitidas("Acciones"), CasosAsignados("Casos") }
