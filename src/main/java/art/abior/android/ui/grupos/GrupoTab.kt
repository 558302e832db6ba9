/*
 * Defines four tabs, Resumen through Chat, each holding the label text it shows.
 */
package art.abior.android.ui.grupos

internal enum class GrupoTab(val label: String) { Resumen("Resumen"), Miembros("Miembros"), Desarrollo("Desarrollo"), Chat("Chat"), }
