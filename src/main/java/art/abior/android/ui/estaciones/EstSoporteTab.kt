package art.abior.android.ui.estaciones

/**
 * Lists the support sub-tabs, each constant carrying its displayed label.
 */
internal enum class EstSoporteTab(val label: String) {
    Tickets("Tickets"),
    FAQs("FAQs"),
    Tutoriales("Tutoriales")
}
