/*
 * Four filter options; PersonaFisica and PersonaMoral carry the short labels "PF" and "PM".
 */
package art.abior.android.ui.entities

enum class EntidadFilter(val label: String) { Todas("Todas"), Personal("Personal"), PersonaFisica("PF"), PersonaMoral("PM") }
