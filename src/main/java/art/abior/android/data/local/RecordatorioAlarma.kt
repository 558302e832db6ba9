/*
 * Holds one pending reminder: its id, texts, ISO date-time and level.
 */
package art.abior.android.data.local

data class RecordatorioAlarma(
    val id: String,
    val alias: String,
    val desc: String = "",
    val fechaHoraIso: String,
    val nivel: String = "alarma"
)
