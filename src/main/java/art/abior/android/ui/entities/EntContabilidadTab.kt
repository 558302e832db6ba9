package art.abior.android.ui.entities

// ── Contabilidad: subtabs (Fact. Exp. | Fact. Rec.) ─────────────────────────

enum class EntContabilidadTab(val label: String) {
    /**
     * The labels are shortened forms, so matching should use the enum constant rather than the
     * label.
     */
    FactExp("Fact. Exp."),
    FactRec("Fact. Rec."),
}
