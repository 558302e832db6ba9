/*
 * Lists the three socio tabs in display order, each with its visible label.
 */
package art.abior.android.ui.inversiones

internal enum class SocioTab(val label: String) {
    Tenencias("Tenencias"),
    Aportaciones("Aportaciones"),
    Transacciones("Transacciones"),
}
