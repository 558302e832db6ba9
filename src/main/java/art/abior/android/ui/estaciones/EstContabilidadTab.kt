package art.abior.android.ui.estaciones

/**
 * Lists the accounting sub-tabs, each holding the text shown as its label.
 */
internal enum class EstContabilidadTab(val label: String) {
    FactExp("Fact. Exp."),
    FactRec("Fact. Rec.")
}
