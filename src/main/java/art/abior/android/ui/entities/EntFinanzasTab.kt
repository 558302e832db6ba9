/*
 * Six constants whose labels restore accents and abbreviate, e.g. PrestamosExp is labelled
 * "Préstamos Exp.".
 */
package art.abior.android.ui.entities

internal enum class EntFinanzasTab(val label: String) {
    Ingresos("Ingresos"), Egresos("Egresos"), Cuentas("Cuentas"),
    Movimientos("Movimientos"), PrestamosExp("Préstamos Exp."), PrestamosRec("Préstamos Rec.")
}
