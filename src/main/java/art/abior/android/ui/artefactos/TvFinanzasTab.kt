package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Finanzas: Ingresos, Egresos, Cuentas, Movimientos, Préstamos exp., Préstamos rec. */
enum class TvFinanzasTab(@StringRes val labelRes: Int) {
    /**
     * PrestamosExp and PrestamosRec are separate entries with their own labels; declaration order
     * fixes their ordinals.
     */
    Ingresos(R.string.subtab_ingresos), Egresos(R.string.subtab_egresos), Cuentas(R.string.subtab_cuentas),
    Movimientos(R.string.subtab_movimientos), PrestamosExp(R.string.subtab_prestamos_exp), PrestamosRec(R.string.subtab_prestamos_rec),
}
