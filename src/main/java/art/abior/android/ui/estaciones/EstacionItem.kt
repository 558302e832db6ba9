package art.abior.android.ui.estaciones

import androidx.compose.ui.graphics.Color

/**
 * Item que la UI necesita pintar.
 */
internal data class EstacionItem(
    val id: String,
    val alias: String,
    val emprendimientoAlias: String,
    val emprendimientoInitials: String,
    val status: String,
    val impedimentos: Int,
    val quehaceres: Int,
    val quehaceresCompletados: Int,
    val inscritos: Int,
    val hasCertificado: Boolean,
    val accentColor: Color,
)
