/*
 * One forecast row: date string, alias, tipo, and monto and saldo as doubles.
 */
package art.abior.android.data.model

data class ForecastTransaccionDto(
    val fecha:  String,
    val alias:  String,
    val tipo:   String,
    val monto:  Double,
    val saldo:  Double,
)
