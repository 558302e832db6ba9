package art.abior.android.ui.inversiones

/**
 * Lambda class pour la sélection FK.
 */
private class FkSelectAction(
    private val onSelect: (String, String) -> Unit,
    private val id: String,
    private val label: String
) : () -> Unit {
    /**
     * Binds one option's id and label so the callback can be handed over as a plain no-argument
     * action.
     */
    override fun invoke() { onSelect(id, label) }
}
