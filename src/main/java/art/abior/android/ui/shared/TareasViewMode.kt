package art.abior.android.ui.shared

/**
 * Vistas alternativas del tablero de tareas: Kanban, Lista y Cronograma.
 */
enum class TareasViewMode {
    /**
     * The declaration order fixes each entry's ordinal, so reordering changes anything that relies
     * on it.
     */
    Kanban,
    Lista,
    Cronograma,
}
