/*
 * Finance sub-tabs. Label strings keep accents and abbreviations, so they differ from constant
 * names.
 */
package art.abior.android.ui.emprendimientos

internal enum class FinanzasTab(val label: String) {
    Contabilidad("Contabilidad"),
    FuentesIngreso("Fuentes de Ingreso"),
    Costos("Costos"),
    Ingresos("Ingresos"),
    Egresos("Egresos"),
    Cuentas("Cuentas"),
    Movimientos("Movimientos"),
    /**
     * The labels for the two loan tabs are shortened to "Exp." and "Rec.".
     */
    PrestamosExp("Préstamos Exp."),
    PrestamosRec("Préstamos Rec."),
}
