/*
 * Defines three filter options, each with a fixed, hard-coded label string.
 */
package art.abior.android.ui.artefactos

enum class ArtefactoFilter(val label: String) { Todos("Todos"), EnDesarrollo("En desarrollo"), Produccion("Produccion") }
