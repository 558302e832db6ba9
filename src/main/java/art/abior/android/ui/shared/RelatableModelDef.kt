package art.abior.android.ui.shared

/** Modelo al que se puede relacionar un registro; [key] es "app.modelo", p. ej. "logistica.sku". */
data class RelatableModelDef(val key: String)
