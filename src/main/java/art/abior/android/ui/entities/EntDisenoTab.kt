/*
 * Five enum constants, each pairing its name with a display label string.
 */
package art.abior.android.ui.entities

internal enum class EntDisenoTab(val label: String) { Propuestas("Propuestas"), Votaciones("Votaciones"), HistoriasUsuario("Historias de Usuario"), Modulos("Modulos"), Sistemas("Sistemas") }
