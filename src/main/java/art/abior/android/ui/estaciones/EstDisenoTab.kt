package art.abior.android.ui.estaciones

/**
 * Lists the design sub-tabs, whose labels may differ from constant names, as HistoriasUsuario
 * does.
 */
internal enum class EstDisenoTab(val label: String) {
    Propuestas("Propuestas"),
    Votaciones("Votaciones"),
    HistoriasUsuario("Historias de Usuario"),
    Modulos("Modulos"),
    Sistemas("Sistemas")
}
