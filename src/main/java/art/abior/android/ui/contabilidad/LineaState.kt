package art.abior.android.ui.contabilidad

/** Estado de una línea con cuenta, debe, haber y descripción. */
internal data class LineaState(
    val cuentaId: String,
    val debe: String,
    val haber: String,
    val descripcion: String,
)
