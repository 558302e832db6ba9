/*
 * Pairs an id and alias for one arver listed in an artefacto.
 */
package art.abior.android.data.model

data class ContextArver(
    val id: String,
    val alias: String
)
