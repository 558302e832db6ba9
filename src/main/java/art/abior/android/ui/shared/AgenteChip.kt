package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

/**
 * Chip visual unificado para asignados/responsables.
 *
 * Muestra: avatar circular (iniciales blancas sobre color determinístico por hash de
 * las iniciales) + alias del operador.
 *
 * @param alias              Alias display del operador (obligatorio).
 * @param responsableIniciales Iniciales del backend (preferidas; calcula si ausente).
 * @param responsableNombre  Nombre completo del operador para calcular iniciales si falta.
 * @param modifier           Modifier externo.
 * @param compact            Si true, usa fontSize 11sp (más compacto) vs 12sp por defecto.
 */
@Composable
fun AgenteChip(
    alias: String,
    responsableIniciales: String? = null,
    responsableNombre: String? = null,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Blank backend initials are treated as absent, so an empty string falls back to computing
    // them from the full name.
    val iniciales = responsableIniciales?.takeIf { it.isNotBlank() }
        ?: calcularIniciales(responsableNombre)
    // The color is computed after the fallback, so it always comes from the initials that are
    // actually shown.
    val avatarColor = colorParaIniciales(iniciales)
    val fontSize = if (compact) 11.sp else 12.sp
    val avatarSize = if (compact) 18.dp else 22.dp

    Row(
        modifier       = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar circular con iniciales
        Box(
            modifier = Modifier
                .size(avatarSize)
                .clip(RoundedCornerShape(50))
                .background(avatarColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text       = iniciales,
                fontSize   = (fontSize.value - 2).sp,
                color      = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.width(6.dp))
        // Nombre display
        Text(
            text      = alias,
            fontSize  = fontSize,
            color     = Abior.textPrimary,
            fontWeight = FontWeight.Medium,
        )
    }
}

// ── Utilidades privadas ────────────────────────────────────────────────────────

/** Paleta de 8 colores para los avatares. */
private val paleta = listOf(
    Color(0xFF4CAF50), // verde
    Color(0xFF2196F3), // azul
    Color(0xFFFF9800), // naranja
    Color(0xFF9C27B0), // púrpura
    Color(0xFF00ACC1), // cyan
    Color(0xFFE53935), // rojo
    Color(0xFF4F55DA), // índigo
    Color(0xFFB8D935), // lima
)

/**
 * Hash determinístico del string de iniciales → índice en paleta.
 * Mismo operador = mismo color siempre.
 */
private fun colorParaIniciales(iniciales: String): Color {
    // The color depends only on the initials text, so operators with the same initials share a
    // color. The index is the hash's absolute value modulo the palette size of eight.
    val idx = (iniciales.hashCode().let { if (it < 0) -it else it }) % paleta.size
    return paleta[idx]
}

/**
 * Calcula iniciales desde nombre completo: primera letra de las dos primeras palabras.
 * "Pepe García" → "PG"
 * "Cliente Demo" → "CD"
 * "" o null → "??"
 */
private fun calcularIniciales(nombre: String?): String {
    // The "??" placeholder also goes through the hash, so every operator without a name gets the
    // same color.
    if (nombre.isNullOrBlank()) return "??"
    // With limit 2, everything after the first space stays in the second piece. Only the first
    // letter of that piece is used, so "Ana María López" gives "AM".
    val palabras = nombre.split(' ', limit = 2).filter { it.isNotBlank() }
    return when {
        palabras.size >= 2 -> "${palabras[0].first()}${palabras[1].first()}".uppercase()
        // A single word gives its first two letters, for example "Pepe" gives "PE". A one-letter
        // word gives just that letter.
        palabras.isNotEmpty() -> palabras[0].take(2).uppercase()
        else               -> "??"
    }
}
