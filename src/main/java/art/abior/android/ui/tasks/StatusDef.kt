package art.abior.android.ui.tasks

import androidx.compose.ui.graphics.Color

/** Definición de un estado (clave, etiqueta y color). */
data class StatusDef(val key: String, val label: String, val color: Color)
