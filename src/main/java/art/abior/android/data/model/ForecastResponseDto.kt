/*
 * A forecast result with opening and closing balances over a date range, plus the transactions in
 * between; dates stay as unparsed strings.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ForecastResponseDto(
    @SerializedName("saldo_inicial")  val saldoInicial: Double,
    @SerializedName("saldo_final")    val saldoFinal: Double,
    @SerializedName("fecha_desde")    val fechaDesde: String,
    @SerializedName("fecha_hasta")    val fechaHasta: String,
    val transacciones: List<ForecastTransaccionDto>,
)
