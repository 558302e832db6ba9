/*
 * Enumerates three subtabs with label resources only, matching AtSoporteTab constant for constant.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AvSoporteTab(@StringRes val labelRes: Int) {
    Tickets(R.string.subtab_tickets),
    FAQs(R.string.subtab_faqs),
    Tutoriales(R.string.subtab_tutoriales),
}
