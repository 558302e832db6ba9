package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Logística: Almacenes, SKUs, Entradas, Salidas. */
enum class TvLogisticaTab(@StringRes val labelRes: Int) {
    /**
     * Declaration order sets the ordinals; each entry maps to exactly one label resource.
     */
    Almacenes(R.string.subtab_almacenes), SKUs(R.string.subtab_skus), Entradas(R.string.subtab_entradas), Salidas(R.string.subtab_salidas),
}
