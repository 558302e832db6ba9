/*
 * Enumerates the eleven top-level station tabs with their accented display labels.
 */
package art.abior.android.ui.estaciones

/**
 * Declaration order is the order that values() and entries return, so reordering constants changes
 * that sequence.
 */
internal enum class EstMainTab(val label: String) {
    Resumen("Resumen"),
    Compras("Compras"),
    Contabilidad("Contabilidad"),
    Desarrollo("Desarrollo"),
    Diseno("Diseño"),
    Finanzas("Finanzas"),
    Legal("Legal"),
    Logistica("Logística"),
    Marketing("Marketing"),
    Organizacion("Organización"),
    Soporte("Soporte")
}
