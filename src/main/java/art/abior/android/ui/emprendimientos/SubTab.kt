/*
 * Subtab set with a single Resumen entry and its display label.
 */
package art.abior.android.ui.emprendimientos

enum class SubTab(val label: String) {
    Resumen("Resumen"),
}
