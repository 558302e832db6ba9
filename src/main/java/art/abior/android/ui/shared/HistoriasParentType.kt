package art.abior.android.ui.shared

/**
 * Project hierarchy levels, from PLAN down to TEST_VERSION.
 */
enum class HistoriasParentType { PLAN, QUEHACER, TAREA, ARVER, TEST_VERSION }
