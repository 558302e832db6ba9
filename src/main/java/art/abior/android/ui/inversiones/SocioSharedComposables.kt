/*
 * Draws the list rows for a partner's investment screens in Compose: holdings, contributions and
 * transactions, plus a small stat tile and an empty-state message. Holding and transaction rows
 * read loosely typed maps, casting each key and falling back to a default, so a missing or
 * mistyped field still renders instead of throwing. Contribution rows take a typed DTO instead.
 * Every money amount goes through fmtCurrency, and none of these composables keeps any state of
 * its own.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.AportacionDto
import art.abior.android.ui.theme.Abior

import java.text.NumberFormat
import java.util.Locale

/**
 * Componentes compartidos para las vistas de socio: tenencias, aportaciones y transacciones.
 */

fun fmtCurrency(v: Double): String {
    // Each call builds its own formatter, so the fraction-digit change below never affects any
    // other formatter.
    val f = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
    // With zero fraction digits, amounts are rounded to whole units, so 1234.56 is shown as 1,235
    // with the locale's currency symbol.
    f.maximumFractionDigits = 0
    return f.format(v)
}

@Composable
internal fun StatBox(value: String, label: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The value is clipped to one line with an ellipsis, but the label below has no line
            // limit and can wrap.
            Text(
                text = value,
                color = Abior.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = label,
                color = Abior.textMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
internal fun TenenciaRow(t: Map<String, Any?>) {
    val accionAlias = (t["accion_alias"] as? String) ?: "Accion"
    // A blank or whitespace-only series becomes null, so the title gets no trailing " · "
    // separator.
    val accionSerie = (t["accion_serie"] as? String)?.trim()?.takeIf { it.isNotEmpty() }
    // Casting to Number accepts Int, Long or Double from parsed JSON. toLong drops any fraction,
    // so 2.7 is shown as 2 shares.
    val cantidad = (t["cantidad"] as? Number)?.toLong() ?: 0L
    val cpp = (t["precio_costo_promedio"] as? Number)?.toDouble() ?: 0.0
    val valorLibros = (t["valor_libros"] as? Number)?.toDouble() ?: 0.0
    val valorMercado = (t["valor_mercado"] as? Number)?.toDouble() ?: 0.0
    // This value is printed with two decimals and a literal percent sign, so it must already be in
    // percent units: 12.5 is shown as "12.50%". Unlike fmtCurrency, this formatting uses the
    // device's default locale for the decimal separator.
    val pctEntidad = (t["pct_entidad"] as? Number)?.toDouble() ?: 0.0

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Outlined.AccountBalance,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Abior.accentPrimary,
                )
                Spacer(Modifier.width(8.dp))
                // The weight gives the title all the width left over, which keeps the share count
                // pushed against the right edge.
                Text(
                    text = accionAlias + (accionSerie?.let { " · $it" } ?: ""),
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = "$cantidad acc.",
                    color = Abior.accentPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = "CPP ${fmtCurrency(cpp)} · Libros ${fmtCurrency(valorLibros)} · Mercado ${fmtCurrency(valorMercado)} · ${"%.2f".format(pctEntidad)}%",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
internal fun AportacionRow(a: AportacionDto, onClick: () -> Unit = {}) {
    // Clickable comes after the padding, so the touch area covers only the card and not its 20dp
    // side margins.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = a.descripcion?.takeIf { it.isNotBlank() } ?: "Aportacion",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = fmtCurrency(a.monto ?: 0.0),
                    color = Abior.accentPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The date line appears only for a non-blank value. take(10) keeps at most the first
            // ten characters, which is the date part of an ISO-style timestamp; shorter strings
            // pass through unchanged.
            a.fecha?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = it.take(10),
                    color = Abior.textMuted,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

@Composable
internal fun TransaccionRow(
    tx: Map<String, Any?>,
    socioActualId: String,
) {
    // The display label is preferred over the raw code, and a generic word is used only when both
    // are missing.
    val tipo = (tx["tipo_display"] as? String) ?: (tx["tipo"] as? String) ?: "Transaccion"
    val estado = (tx["estado_display"] as? String) ?: (tx["estado"] as? String) ?: ""
    // The seller id is read only as a String. If the map holds it as a number, the cast yields ""
    // and the row is treated as a purchase.
    val socioVend = (tx["socio_vendedor"] as? String) ?: ""
    val accionAlias = (tx["accion_alias"] as? String) ?: ""
    val accionSerie = (tx["accion_serie"] as? String)?.trim()?.takeIf { it.isNotEmpty() }
    val vendAlias = (tx["socio_vendedor_alias"] as? String) ?: "—"
    val compAlias = (tx["socio_comprador_alias"] as? String) ?: "—"
    val cantidad = (tx["cantidad"] as? Number)?.toLong() ?: 0L
    val monto = (tx["monto_total"] as? Number)?.toDouble() ?: 0.0

    // The role depends only on whether the current partner is the seller. Any other row, including
    // one where they are neither party, is labelled as a purchase.
    val rol = if (socioVend == socioActualId) "Vendio" else "Compro"
    // The counterparty is whichever side the current partner is not. A missing alias is shown as
    // an em dash.
    val contraparte = if (socioVend == socioActualId) compAlias else vendAlias

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "$rol $cantidad acc. $accionAlias${accionSerie?.let { " · $it" } ?: ""}",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = fmtCurrency(monto),
                    color = Abior.accentPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "$tipo · $contraparte",
                    modifier = Modifier.weight(1f),
                    color = Abior.textMuted,
                    fontSize = 11.sp,
                )
                // A blank status, including the empty default from the lookup above, hides the
                // status text entirely.
                if (estado.isNotBlank()) {
                    Text(
                        text = estado,
                        color = Abior.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

@Composable
internal fun EmptyHint(msg: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = msg,
            color = Abior.textMuted,
            fontSize = 13.sp,
        )
    }
}
