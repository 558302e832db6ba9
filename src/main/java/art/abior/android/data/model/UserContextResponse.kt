/*
 * Pairs ContextEmprendimiento entries with statuses, each string key mapping to lists of string
 * lists.
 */
package art.abior.android.data.model

data class UserContextResponse(
    val emprendimientos: List<ContextEmprendimiento>,
    val statuses: Map<String, List<List<String>>>
)
