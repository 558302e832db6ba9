/*
 * Groups an artefacto's id and alias with its list of arvers.
 */
package art.abior.android.data.model

data class ContextArtefacto(
    val id: String,
    val alias: String,
    val arvers: List<ContextArver>
)
