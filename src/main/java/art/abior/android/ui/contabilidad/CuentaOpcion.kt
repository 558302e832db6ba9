package art.abior.android.ui.contabilidad

/** Opción de cuenta con su código y nombre. */
internal data class CuentaOpcion(val id: String, val codigo: String, val nombre: String)
