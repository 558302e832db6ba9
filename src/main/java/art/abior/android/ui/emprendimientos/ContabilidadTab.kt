/*
 * Two accounting sub-tabs whose labels are abbreviated.
 */
package art.abior.android.ui.emprendimientos

internal enum class ContabilidadTab(val label: String) {
    FactExp("Fact. Exp."),
    FactRec("Fact. Rec."),
}
