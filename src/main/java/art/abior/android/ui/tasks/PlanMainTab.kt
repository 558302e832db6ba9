/*
 * Ordered tab constants, each carrying the text shown for it.
 */
package art.abior.android.ui.tasks

enum class PlanMainTab(val label: String) {
    Resumen("Resumen"),
    Compras("Compras"),
    Desarrollo("Desarrollo"),
    /**
     * The label keeps the ñ that the constant name leaves out.
     */
    Diseno("Diseño"),
    Finanzas("Finanzas"),
    Legal("Legal"),
    Logistica("Logística"),
    Marketing("Marketing"),
    Soporte("Soporte")
}
