package art.abior.android.ui.compras

/** Línea de texto libre con cantidad y costo. */
internal data class LineaLibre(val descripcion: String, val cantidad: Double, val costo: Double)
