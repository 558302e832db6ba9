package art.abior.android.ui.contabilidad

/** Opción de período con su número, fechas y estado. */
internal data class PeriodoOpcion(
    val id: String,
    val numero: Int,
    val fechaInicio: String,
    val fechaFin: String,
    val estado: String,
)
