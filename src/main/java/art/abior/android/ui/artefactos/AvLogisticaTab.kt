/*
 * Enumerates four subtabs with label resources only, using the same constants and resources as
 * AtLogisticaTab.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvLogisticaTab(@StringRes val labelRes: Int) {
    Almacenes(R.string.subtab_almacenes),
    SKUs(R.string.subtab_skus),
    Entradas(R.string.subtab_entradas),
    Salidas(R.string.subtab_salidas),
}
