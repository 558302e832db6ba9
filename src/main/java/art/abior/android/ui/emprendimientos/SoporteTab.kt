/*
 * Support screen tabs, each carrying the label text shown for it.
 */
package art.abior.android.ui.emprendimientos

enum class SoporteTab(val label: String) {
    Tickets("Tickets"),
    FAQs("FAQs"),
    Tutoriales("Tutoriales"),
}
