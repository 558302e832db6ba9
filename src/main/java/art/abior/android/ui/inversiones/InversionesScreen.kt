/*
 * Renders the inversiones dashboard for one scope: a card of KPIs and counts, then the latest
 * rondas, casos and socios, each row handing its id to the search-result router. The scope becomes
 * an entidad argument and an emprendimiento argument. One LaunchedEffect fetches the dashboard
 * whenever the scope or refreshKey changes, and nothing below the top bar draws until that data
 * arrives. Embedded and standalone modes call different fetch functions and lay out differently:
 * only standalone fills the screen, scrolls and shows its own top bar.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.DashboardInversionesDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailFieldsCard
import art.abior.android.ui.shared.LocalOnSearchResultClick
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The inversiones dashboard of a [scope]: capital KPIs, counts and the latest rondas, casos and
 * socios (each opening its detail). [embedded] inside a detail tab it has no top bar of its own.
 */
@Composable
fun InversionesScreen(
    scope: InversionesScope,
    modifier: Modifier = Modifier,
    embedded: Boolean = false,
    refreshKey: Int = 0,
    onBack: () -> Unit = {},
) {
    val open = LocalOnSearchResultClick.current
    var data by remember { mutableStateOf<DashboardInversionesDto?>(null) }
    // Exactly one of the two ids is filled for Entidad or Emprendimiento, and both stay empty for
    // Todas. The pair goes unchanged to both fetch functions.
    val (entidad, emprendimiento) = when (scope) {
        is InversionesScope.Entidad -> scope.id to ""
        is InversionesScope.Emprendimiento -> "" to scope.id
        InversionesScope.Todas -> "" to ""
    }
    LaunchedEffect(scope, refreshKey) {
        // The first load (refreshKey 0) accepts a cached answer up to 60 seconds old; any later
        // refresh asks for a fresh one.
        val cache = if (refreshKey > 0) "no-cache" else "max-age=60"
        // An exception or a null body leaves data null, so the dashboard part stays hidden.
        data = runCatching {
            withContext(Dispatchers.IO) {
                if (embedded) fetchInversionesDashboardEmbedded(entidad, emprendimiento, cache)
                else fetchInversionesDashboardScreen(entidad, emprendimiento, cache)
            }.body()
        }.getOrNull()
    }
    // When embedded, the column neither fills the height nor scrolls, leaving both to the host, so
    // it doesn't put a second vertical scroll inside one.
    Column(modifier.fillMaxWidth().background(Abior.bgPrimary).let { if (embedded) it else it.fillMaxSize().verticalScroll(rememberScrollState()) }) {
        if (!embedded) AbiorTopBar(showLogo = false, content = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary) }
            Text("Inversiones", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            NotificationBellAuto()
        })
        // Returns from the Column lambda while data is null, so loading and failure both show only
        // the top bar, or nothing at all when embedded.
        val d = data ?: return@Column
        // Formats with grouping and two decimals in the default locale: 1234567.5 becomes
        // "$1,234,567.50" in an English locale.
        val money = { v: Double -> "$" + "%,.2f".format(v) }
        DetailFieldsCard(listOf(
            "Capital levantado" to money(d.kpis.capitalLevantado),
            "Capital comprometido" to money(d.kpis.capitalComprometido),
            "Capital ejecutado" to money(d.kpis.capitalEjecutado),
            "Distribuido a planes" to money(d.kpis.capitalDistribuidoPlanes),
            "Distribuido a emprendimientos" to money(d.kpis.capitalDistribuidoEmps),
            "Retorno real" to money(d.kpis.retornoReal),
            "Rondas activas" to d.conteos.rondasActivas.toString(),
            "Casos activos" to d.conteos.casosActivos.toString(),
            "Socios" to d.conteos.sociosCount.toString(),
            "Compromisos activos" to d.conteos.compromisosActivos.toString(),
        ))
        // Each row becomes (id, alias, amount). Rondas and casos show the amount raised or funded
        // against the target, such as "$500.00 de $2,000.00".
        DashboardRows("Últimas rondas", d.ultimasRondas.map { Triple(it.id, it.alias, "${money(it.montoRecaudado)} de ${money(it.montoObjetivo)}") }) { open("ronda", it) }
        DashboardRows("Últimos casos", d.ultimosCasos.map { Triple(it.id, it.alias, "${money(it.montoFondeado)} de ${money(it.montoPresupuesto)}") }) { open("casoinversion", it) }
        DashboardRows("Últimos socios", d.ultimosSocios.map { Triple(it.id, it.alias, money(it.totalAportado)) }) { open("socio", it) }
        Spacer(Modifier.height(12.dp))
    }
}

/** A titled list of (id, name, amount) rows, each opening its record. */
@Composable
private fun DashboardRows(title: String, rows: List<Triple<String, String, String>>, onClick: (String) -> Unit) {
    // An empty list draws nothing, not even its title.
    if (rows.isEmpty()) return
    Text(title, Modifier.padding(top = 14.dp, bottom = 4.dp), color = Abior.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    rows.forEach { (id, alias, amount) ->
        Column(Modifier.fillMaxWidth().clickable { onClick(id) }.padding(vertical = 6.dp)) {
            Text(alias, color = Abior.textPrimary, fontSize = 14.sp)
            Text(amount, color = Abior.textMuted, fontSize = 11.sp)
        }
    }
}
