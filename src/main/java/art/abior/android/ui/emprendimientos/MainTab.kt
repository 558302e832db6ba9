/*
 * Top-level tabs. Each label keeps the Spanish accents that the constant names drop, as in Diseno
 * showing "Diseño".
 */
package art.abior.android.ui.emprendimientos

/**
 * 12 MainTabs.
 */

internal enum class MainTab(val label: String) {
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
    Organizacion("Organización"),
    Soporte("Soporte"),
}
