/*
 * Immutable task record: id and alias are required, the other fields are nullable, and the last
 * two default to null.
 */
package art.abior.android.ui.tasks

data class PlanTarea(
    val id: String,
    val alias: String,
    val status: String?,
    val quehacerId: String?,
    val contentTypeStr: String? = null,
    val relatedAlias: String? = null
)
