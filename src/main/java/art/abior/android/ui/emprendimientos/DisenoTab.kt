/*
 * Design sub-tabs. Each label is the text shown, including a multi-word one.
 */
package art.abior.android.ui.emprendimientos

internal enum class DisenoTab(val label: String) {
    Propuestas("Propuestas"),
    Votaciones("Votaciones"),
    HistoriasUsuario("Historias de Usuario"),
    Modulos("Modulos"),
    Componentes("Componentes"),
    Sistemas("Sistemas"),
}
