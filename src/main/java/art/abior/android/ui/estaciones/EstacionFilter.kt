package art.abior.android.ui.estaciones

/**
 * Enumerates four filter choices, each paired with the label shown.
 */
internal enum class EstacionFilter(
    val label: String,
) {
    Todas("Todas"),
    EnProgreso("En progreso"),
    Completadas("Completadas"),
    Bloqueadas("Bloqueadas"),
}
