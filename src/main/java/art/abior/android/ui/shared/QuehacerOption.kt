package art.abior.android.ui.shared

/** Opción básica de quehacer (id + alias). */
data class QuehacerOption(val id: String, val alias: String)
