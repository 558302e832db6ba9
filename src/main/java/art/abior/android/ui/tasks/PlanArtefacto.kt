/*
 * Holds an artefact's id and alias, and the data class gives value equality.
 */
package art.abior.android.ui.tasks

data class PlanArtefacto(val id: String, val alias: String)
