/*
 * Enumerates six subtabs with label resources only; its constants and resources match
 * AtFinanzasTab one for one.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvFinanzasTab(@StringRes val labelRes: Int) {
    Ingresos(R.string.subtab_ingresos),
    Egresos(R.string.subtab_egresos),
    Cuentas(R.string.subtab_cuentas),
    Movimientos(R.string.subtab_movimientos),
    PrestamosExp(R.string.subtab_prestamos_exp),
    PrestamosRec(R.string.subtab_prestamos_rec),
}
