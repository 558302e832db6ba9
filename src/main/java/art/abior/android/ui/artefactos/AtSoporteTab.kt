/*
 * Enumerates three subtabs, each holding only a string resource for its label, in declaration
 * order.
 */
package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

internal enum class AtSoporteTab(@StringRes val labelRes: Int) {
    Tickets(R.string.subtab_tickets),
    FAQs(R.string.subtab_faqs),
    Tutoriales(R.string.subtab_tutoriales),
}
