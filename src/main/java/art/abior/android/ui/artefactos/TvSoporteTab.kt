package art.abior.android.ui.artefactos

import androidx.annotation.StringRes
import art.abior.android.R

/** Sub-pestañas de Soporte: Tickets, FAQs, Tutoriales. */
enum class TvSoporteTab(@StringRes val labelRes: Int) {
    /**
     * Declaration order sets ordinals and the order of entries.
     */
    Tickets(R.string.subtab_tickets), FAQs(R.string.subtab_faqs), Tutoriales(R.string.subtab_tutoriales),
}
