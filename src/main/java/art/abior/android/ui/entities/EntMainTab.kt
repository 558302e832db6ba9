/*
 * Eleven constants whose declaration order sets their ordinals and entries order; the Diseno and
 * Logistica labels restore accents.
 */
package art.abior.android.ui.entities

internal enum class EntMainTab(val label: String) {
    Resumen("Resumen"),
    Compras("Compras"),
    Contabilidad("Contabilidad"),
    Desarrollo("Desarrollo"),
    Diseno("Diseño"),
    Finanzas("Finanzas"),
    Inversiones("Inversiones"),
    Legal("Legal"),
    Logistica("Logística"),
    Marketing("Marketing"),
    Soporte("Soporte"),
}
