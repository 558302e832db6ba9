/*
 * Enumerates three subtabs with label resources; Pasos takes its label from subtab_procedpasos.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AtOrganizacionTab(@StringRes val labelRes: Int) {
    Procesos(R.string.subtab_procesos),
    Procedimientos(R.string.subtab_procedimientos),
    Pasos(R.string.subtab_procedpasos),
}
