/*
 * Three constants, each labelled exactly by its own name.
 */
package art.abior.android.ui.entities

internal enum class EntSoporteTab(val label: String) { Tickets("Tickets"), FAQs("FAQs"), Tutoriales("Tutoriales") }
