/*
 * Flat record of plan fields, all required non-null strings with no defaults.
 */
package art.abior.android.ui.tasks

internal data class PlanItem(
    val id: String, val alias: String, val emprendimientoAlias: String,
    val status: String, val descBreve: String,
)
