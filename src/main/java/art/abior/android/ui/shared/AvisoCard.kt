/*
 * Renders one notice as a tappable full-width card with a tinted icon badge, a one-line title, an
 * optional one-line description and a trailing text label. The notice's tipo decides urgency, the
 * icon and the label, while its color string picks the tint only for non-urgent notices. The
 * dimmed flag halves the opacity of the badge, icon, title and description.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.AvisoDto
import art.abior.android.ui.theme.Abior

@Composable
fun AvisoCard(
    aviso: AvisoDto,
    dimmed: Boolean = false,
    onClick: () -> Unit = {},
) {
    // An urgent notice always gets red, overriding its color field; any color string not listed,
    // including null, falls back to the same blue as "azul".
    val esUrgente = aviso.tipo == "urgente"
    val tc = if (esUrgente) Color(0xFFE53935) else when (aviso.color) {
        "amarillo" -> Color(0xFFFFC107)
        "azul" -> Color(0xFF2196F3)
        "rojo" -> Color(0xFFE53935)
        "verde" -> Color(0xFF4CAF50)
        else -> Color(0xFF2196F3)
    }
    // The warning icon marks urgent notices; every other tipo uses the campaign icon.
    val ic = if (esUrgente) Icons.Outlined.Warning else Icons.Outlined.Campaign
    // With dimmed true the badge background ends at 0.5 × 0.15 = 0.075 alpha of the tint, and the
    // icon at 0.5.
    val alpha = if (dimmed) 0.5f else 1f

    // Passing onClick makes the whole card clickable; the default lambda does nothing, but the
    // card still responds to taps.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Indicador de tipo de aviso con icono
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(tc.copy(alpha = alpha * 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description, so accessibility services skip it and rely
                // on the texts in the row.
                Icon(ic, contentDescription = null, modifier = Modifier.size(22.dp), tint = tc.copy(alpha = alpha))
            }

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives this column the width left after the badge, spacer and label, so
            // long titles and descriptions are cut with an ellipsis instead of pushing the label
            // out.
            Column(modifier = Modifier.weight(1f)) {
                // Alias (título del aviso)
                Text(
                    text = aviso.alias,
                    color = Abior.textPrimary.copy(alpha = alpha),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // Descripción breve (solo si existe y no está vacía)
                aviso.descBreve?.takeIf { it.isNotBlank() }?.let { desc ->
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = desc,
                        color = Abior.textMuted.copy(alpha = alpha),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Chip de tipo (Chip = pequeña etiqueta)
            if (aviso.archivado) {
                // Archived notices show this label instead of the type label, in the muted color
                // at full opacity whatever dimmed is.
                Text("Archivado", color = Abior.textMuted, fontSize = 11.sp)
            } else {
                // The label comes from tipo, so "recordatorio" shows "Recordar" and any unlisted
                // value shows "Info"; it uses the tint without the dimming alpha.
                Text(
                    text = when (aviso.tipo) {
                        "urgente" -> "Urgente"
                        "recordatorio" -> "Recordar"
                        "advertencia" -> "Alerta"
                        else -> "Info"
                    },
                    color = tc,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
