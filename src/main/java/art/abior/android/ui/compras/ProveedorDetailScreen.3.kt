package art.abior.android.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.theme.Abior

// Description text shown inside the resumen section.
@Composable
fun ResumenDescripcion(desc: String) {
    Text(
        text = desc,
        modifier = Modifier.padding(16.dp),
        fontSize = 14.sp,
        color = Abior.textSecondary,
        lineHeight = 22.sp,
    )
}

// ─── Ordenes ──────────────────────────────────────────────────────────────────

@Composable
private fun OrdenesContent(
    ordenes: List<OrdenDto>,
    onClick: (String) -> Unit,
) {
    // Returns early so an empty list shows only the empty state instead of a blank LazyColumn.
    if (ordenes.isEmpty()) {
        EmptyState("Sin ordenes. Usa el boton + para crear una.", Icons.Outlined.Receipt)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys by order id so rows keep their state and position when the list changes; ids must
        // be unique within the list or LazyColumn throws.
        items(ordenes, key = { it.id }) { o ->
            OrdenCard(o) { onClick(o.id) }
        }
        // Trailing 80dp spacer lets the last card scroll clear of the floating + button the
        // empty-state text refers to.
        item { Spacer(Modifier.height(80.dp)) }
    }
}

// ─── Suscripciones ────────────────────────────────────────────────────────────

@Composable
private fun SuscripcionesContent(
    suscripciones: List<OrdenDto>,
    recurrencias: Map<String, RecurrenciaDto>,
    onClick: (String) -> Unit,
) {
    if (suscripciones.isEmpty()) {
        EmptyState("Sin suscripciones. Usa el boton + para crear una.", Icons.Outlined.Repeat)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(suscripciones, key = { it.id }) { s ->
            val rec = recurrencias[s.id]
            SuscripcionCard(s, rec) { onClick(s.id) }
        }
        item { Spacer(Modifier.height(80.dp)) }
    }
}

// ─── Articulos ────────────────────────────────────────────────────────────────

@Composable
private fun ArticulosContent(
    articulos: List<Map<String, Any?>>,
    onClick: (String) -> Unit,
) {
    if (articulos.isEmpty()) {
        EmptyState("Sin articulos. Usa el boton + para crear uno.", Icons.Outlined.Inventory2)
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Uses the "id" value as the list key when present; a map without one falls back to its
        // whole toString, so two identical maps lacking "id" would give duplicate keys, which
        // LazyColumn rejects at runtime.
        items(articulos, key = { it["id"]?.toString() ?: it.toString() }) { a ->
            ArticuloCard(a) { onClick(a["id"]?.toString() ?: "") }
        }
        item { Spacer(Modifier.height(80.dp)) }
    }
}

// ─── Orden Card ───────────────────────────────────────────────────────────────

@Composable
fun OrdenCard(o: OrdenDto, onClick: () -> Unit) {
    // Computed once per card and reused both for the chip text colour and, at 12% alpha, for its
    // background.
    val sc = ordenStatusColor(o.status)
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Icon
            Surface(
                modifier = Modifier.size(36.dp),
                shape = RoundedCornerShape(10.dp),
                color = Abior.accentSubtle,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Receipt, null, tint = Abior.accent, modifier = Modifier.size(18.dp))
                }
            }
            Spacer(Modifier.width(12.dp))
            // Info
            Column(modifier = Modifier.weight(1f)) {
                Text(o.nombre, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, color = Abior.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Document number line is omitted entirely when null rather than showing an empty
                // row.
                o.numeroDocumento?.let {
                    Text(it, fontSize = 12.sp, color = Abior.textTertiary, fontFamily = FontFamily.Monospace)
                }
            }
            Spacer(Modifier.width(8.dp))
            // Right side
            Column(horizontalAlignment = Alignment.End) {
                // Shows the real total when it is set and falls back to the estimate with an
                // "Est." prefix; when both are null nothing is drawn above the status chip.
                o.total?.let {
                    Text(fmtDetPeso(it), fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = Abior.textPrimary)
                } ?: o.estimado?.let {
                    Text("Est. ${fmtDetPeso(it)}", fontSize = 12.sp, color = Abior.textTertiary)
                }
                Spacer(Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(sc.copy(alpha = 0.12f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text(o.status, fontSize = 11.sp, color = sc, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
