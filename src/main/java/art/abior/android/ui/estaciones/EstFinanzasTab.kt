package art.abior.android.ui.estaciones

/**
 * Enumerates the finance sub-tabs, with abbreviated labels for the two Prestamos entries.
 */
internal enum class EstFinanzasTab(val label: String) {
    Ingresos("Ingresos"),
    Egresos("Egresos"),
    Cuentas("Cuentas"),
    Movimientos("Movimientos"),
    PrestamosExp("Préstamos Exp."),
    PrestamosRec("Préstamos Rec.")
}
