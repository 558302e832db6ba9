/*
 * Defines three sub-tabs whose labels are hard-coded strings rather than resources.
 */
package art.abior.android.ui.artefactos

internal enum class ArtResumenTab(val label: String) { General("General"), Directrices("Directrices"), Avisos("Avisos") }
