/*
 * A function object that passes the captured ct and oid to onSelect and then calls onDismiss, in
 * that order.
 */
package art.abior.android.ui.agentes

internal class SeleccionObjetoAction(
    private val onSelect: (String, String) -> Unit,
    private val ct: String,
    private val oid: String,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelect(ct, oid)
        onDismiss()
    }
}
