package art.abior.android.ui.tasks

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.ui.theme.Abior

// region Componentes auxiliares

@Composable
private fun MetricasCard(metrica: MetricaIconoDto?, kitInfo: PreCheckKitInfo, faltaAsignar: Int, faltaEnsamblar: Int, faltaRegistro: Int, listoParaSalir: Int, tieneMetricas: Boolean, showAdvertencia: Boolean) {
    val configuration = LocalConfiguration.current
    // Widths of 600dp or more are treated as tablet, which allows three chips per row instead of
    // two.
    val isTablet = configuration.screenWidthDp >= 600
    val columns = if (isTablet) 3 else 2

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = AbiorElevated
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Métricas",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = AbiorTextPrimary
            )

            // The backend grid is only used when both the flag is set and the metric object is
            // present. If either is missing, the chips are rebuilt from the values passed in.
            if (tieneMetricas && metrica != null) {
                // Grid de chips (3 columnas en tablet, 2 en móvil)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    maxItemsInEachRow = columns
                ) {
                    MetricaChip(
                        label = "Urgentes",
                        value = "${metrica.urgentes}",
                        color = AbiorDanger
                    )
                    // Which chips appear depends on the role flags. Distributors and the isManen
                    // role see their own assigned count, and only isManen sees free items.
                    if (isDistribuidor || isManen) {
                        MetricaChip(
                            label = "Mis asignados",
                            value = "${metrica.misAsignados}",
                            color = AbiorAccent
                        )
                    }
                    if (isManen) {
                        MetricaChip(
                            label = "Libres",
                            value = "${metrica.libres}",
                            color = AbiorSuccess
                        )
                    }
                    // Assembly and warehouse chips are hidden for the isManen role, so that role's
                    // grid has fewer items per wrap.
                    if (!isManen) {
                        MetricaChip(
                            label = "Para ensamblar",
                            value = "${metrica.paraEnsamblar}",
                            color = AbiorInfo
                        )
                    }
                    MetricaChip(
                        label = "Faltan caps",
                        value = "${metrica.faltanCaps}",
                        color = AbiorTextPrimary
                    )
                    if (!isManen) {
                        MetricaChip(
                            label = "Para almacén",
                            value = "${metrica.paraAlmacen}",
                            color = AbiorWarning
                        )
                    }
                    // Certificaciones y Asuntos V2 aparecen destacados
                    MetricaChip(
                        label = "Certificaciones",
                        value = "${metrica.certificaciones}",
                        color = if (metrica.certificaciones > 0) AbiorInfo else AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Asuntos V2",
                        value = "${metrica.asuntosV2}",
                        color = if (metrica.asuntosV2 > 0) Color(0xFFC084FC) else AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Garantía",
                        value = "${metrica.garantiaAlmacen}",
                        color = if (metrica.garantiaAlmacen > 0) AbiorWarning else AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Equipo digital",
                        value = "${metrica.equipoDigital}",
                        color = AbiorTextPrimary
                    )
                    MetricaChip(
                        label = "Ensamblados hoy",
                        value = "${metrica.ensambladasHoy}",
                        color = AbiorTextPrimary
                    )
                }
            } else {
                // Fallback: usar cálculos del PreCheckKitInfo cuando las métricas no vienen del backend
                if (isDistribuidor || isManen) {
                    MetricaChip(
                        label = "Capacidad pixmondo",
                        value = "${kitInfo.capacidadPixmondo}",
                        color = AbiorAccent
                    )
                }
                if (!isManen) {
                    MetricaChip(
                        label = "Para ensamblar",
                        value = "${faltaEnsamblar}",
                        color = AbiorInfo
                    )
                }
                // This chip shows red while anything is left to assign and green once the count is
                // zero.
                MetricaChip(
                    label = "Faltan asignar",
                    value = "$faltaAsignar",
                    color = if (faltaAsignar > 0) AbiorDanger else AbiorSuccess
                )
                MetricaChip(
                    label = "Faltan registro",
                    value = "$faltaRegistro",
                    color = AbiorWarning
                )
                MetricaChip(
                    label = "Listo para salir",
                    value = "$listoParaSalir",
                    color = AbiorDanger
                )
            }

            // Advertencia capacidad cuando faltan capacetes
            if (showAdvertencia && faltaAsignar > 0) {
                Text(
                    text = "Capacidad limitada: la app está mostrando parte de los ${kitInfo.faltantes} capacetes pendientes.",
                    style = MaterialTheme.typography.bodySmall,
                    color = AbiorWarning
                )
            }
        }
    }
}

/**
 * The default text color applies when a caller passes no tone.
 */
@Composable
private fun MetricaChip(
    label: String,
    value: String,
    color: Color = Abior.textPrimary
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgPrimary
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            Text(
                text = label,
                color = Abior.textMuted,
                fontSize = 11.sp
            )
            Text(
                text = value,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = color
            )
        }
    }
}

/** Card con advertencias operativas; no se muestra si la lista está vacía. */
@Composable
private fun AdvertenciasCard(advertencias: List<String>) {
    // An empty list draws nothing at all, not even an empty card.
    if (advertencias.isEmpty()) return

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFFFF3E0)
    ) {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            advertencias.forEach { adv ->
                Text(
                    text = "• $adv",
                    fontSize = 12.sp,
                    color = Color(0xFF8B5A00)
                )
            }
        }
    }
}

/** Tarjeta con la capacidad del gafete y acción para editarla. */
@Composable
private fun CapacidadCard(capacidad: CapacidadGafeteDto, onEditarClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated
    ) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Surtir materiales",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = Abior.textPrimary
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The detail line is picked in priority order: kit figures first, then the state
                // text from the backend, then a setup hint. A blank state text or exactly "Sin
                // kit" falls through to the hint.
                if (capacidad.tieneKit) {
                    Text(
                        text = "Capacidad: ${capacidad.capacidadPixmondo} · Para ensamblar: ${capacidad.paraEnsamblar}" +
                            (if (capacidad.capacidadLimitada) " · Limitada" else ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                } else if (capacidad.estadoTexto.isNotBlank() && capacidad.estadoTexto != "Sin kit") {
                    Text(
                        text = capacidad.estadoTexto,
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                } else {
                    Text(
                        text = "Configura capacidad CR para comparar el surtido.",
                        style = MaterialTheme.typography.bodySmall,
                        color = Abior.textMuted
                    )
                }
            }
            IconButton(onClick = onEditarClick) {
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = "Editar capacidad del gafete",
                    tint = Color(0xFF7CB8FF),
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

/** Devuelve color de texto según capacidad vs para_ensamblar (<85% rojo, 85-99% ámbar, 100% verde). */
private fun capacidadCardTextColor(capacidad: CapacidadGafeteDto): Color {
    // Without a kit there is nothing to compare, so a neutral muted color is returned before any
    // ratio is computed.
    if (!capacidad.tieneKit) return Color(0xFFB8BDD2)
    // Ratio of capacity to the amount to assemble; with paraEnsamblar at zero or below it is
    // forced to 0 so the division never runs. Example: capacidadPixmondo 17 and paraEnsamblar 20
    // give 0.85, which falls in the amber band.
    val ratio = if (capacidad.paraEnsamblar <= 0) 0f else capacidad.capacidadPixmondo.toFloat() / capacidad.paraEnsamblar
    return when {
        // Nothing to assemble counts as fully covered, so it shows green instead of taking the red
        // branch that the forced ratio of 0 would reach.
        capacidad.paraEnsamblar <= 0 -> Color(0xFF22C55E)   // green
        // A ratio of 1 or more, meaning capacity covers everything to assemble, shows green.
        // Example: 20 of 20 gives 1.0.
        ratio >= 1f -> Color(0xFF22C55E)
        // Ratios from 0.85 up to just under 1 show amber, and anything lower shows red. Example:
        // 16 of 20 gives 0.8, which is red.
        ratio >= 0.85f -> Color(0xFFF59E0B)
        else -> Color(0xFFEF4444)
    }
}

@Composable
private fun MetricaIzquierda(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    // Without a handler, the caller's modifier is used unchanged and the column is not clickable.
    val boxModifier = if (onClick != null) {
        modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick)
    } else modifier
    Column(modifier = boxModifier) {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = Color(0xFFB8BDD2)
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = value,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
            color = Color(0xFFF3F6FE)
        )
        // The tap hint is only shown when the metric can actually be tapped.
        if (onClick != null) {
            Text(
                text = "Tocar para ver detalle",
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF7CB8FF)
            )
        }
    }
}

@Composable
private fun CompactAlertPill(
    text: String,
    tone: AlertTone,
    modifier: Modifier = Modifier
) {
    // Every AlertTone must map to a tag color set; adding a new tone makes this when fail to
    // compile until it is handled.
    val rc = when (tone) {
        AlertTone.GOOD -> MrRTagColors.Good
        AlertTone.WARN -> MrRTagColors.Warn
        AlertTone.BAD -> MrRTagColors.Bad
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = rc.bg,
        border = BorderStroke(1.dp, rc.border)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = rc.text
        )
    }
}

@Composable
private fun CompactPrecheckStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = AbiorTextMuted
        )
        Text(
            text = value,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = AbiorTextPrimary
        )
    }
}
// endregion
