/*
 * Enumerates three subtabs with label resources, using the same constants and resources as
 * AtOrganizacionTab.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvOrganizacionTab(@StringRes val labelRes: Int) {
    Procesos(R.string.subtab_procesos),
    Procedimientos(R.string.subtab_procedimientos),
    Pasos(R.string.subtab_procedpasos),
}
