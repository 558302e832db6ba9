/*
 * Shows the detail of one cedula fiscal. A keyed effect loads the record on the IO dispatcher into
 * local state, and the body then renders one of three things: a spinner while loading, a not-found
 * message when no record is held, or a lazy list of cards. The top bar holds back navigation, a
 * notification bell and an options menu whose share text is the RFC plus the razon social. Every
 * card after the fiscal data is added only when at least one of its fields is non-blank.
 * DetailSection and DetailKeyValueRow give each card the same frame and the same label/value
 * layout.
 */
package art.abior.android.ui.entities

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pantalla de detalle de Cedula Fiscal.
 * Carga la cedula y muestra sus campos y la entidad vinculada.
 */
@Composable
fun CedulaFiscalDetailScreen(
    cedulaId: String,
    refreshKey: Int = 0,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
) {
    // isLoading starts as true so that the first frame shows the spinner rather than the not-found
    // message, since the effect has not run yet.
    var isLoading by remember { mutableStateOf(true) }
    // This remember has no keys, so a new cedulaId does not clear the held record. Only a
    // successful response assigns it.
    var cedula by remember { mutableStateOf<CedulaFiscalDto?>(null) }
    // Cargar detalle de la cedula desde el backend (Retrofit directo en IO).
    LaunchedEffect(cedulaId, refreshKey) {
        // The effect restarts whenever cedulaId or refreshKey changes. Bumping refreshKey, for
        // example from 0 to 1, reloads the same record, and each run raises the spinner again.
        isLoading = true
        // If the request throws, the spinner is lowered and the effect exits without touching
        // cedula. The screen then shows the previously held record, or the not-found message on
        // the first load.
        val resp = try {
            withContext(Dispatchers.IO) { fetchCedulaFiscalDetail(cedulaId) }
        } catch (e: Exception) {
            isLoading = false; return@LaunchedEffect
        }
        // A non-successful response, or a body read that throws, also leaves cedula unchanged. A
        // successful response with a null body sets it to null.
        try { if (resp.isSuccessful) cedula = resp.body() } catch (_: Exception) {}
        isLoading = false
    }

    // The early return skips building the list entirely while a load is in flight.
    if (isLoading) {
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Abior.accentPrimary)
        }
        return
    }

    // This branch is reached only after loading ends with no record held.
    val c = cedula ?: run {
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            Text("Cedula fiscal no encontrada", color = Abior.textMuted, fontSize = 13.sp)
        }
        return
    }

    // Only the exact string "comercial" counts. It gates the Persona Fisica card at the end of the
    // list.
    val esComercial = c.entidadTipo == "comercial"
    // For example, RFC "ABC123" and razon social "Ejemplo SA" give "ABC123 - Ejemplo SA", which is
    // passed only to the options menu.
    val shareText = "${c.rfc} - ${c.razonSocial}"

    // Lista con scroll vertical.
    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // ── Top bar: BackButton + title + bell + ⋮ ──
        item {
            // The back button is placed by hand in the content slot, ahead of the title.
            AbiorTopBar(
                onLogoClick = onLogoClick,
            ) {
                IconButton(onClick = onBack) { BackButton() }
                Text(
                    "Cedula Fiscal",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                NotificationBellAuto()
                // The expanded flag is remembered inside this lazy item, so it lives and resets
                // with the item's composition.
                Box(contentAlignment = Alignment.TopStart) {
                    var menuExpanded by remember { mutableStateOf(false) }
                    IconButton(onClick = { menuExpanded = true }) { AbiorMenuGlyph(size = 20.sp) }
                    // DetailOptionsMenu compartido.
                    DetailOptionsMenu(
                        expanded = menuExpanded,
                        onDismiss = { menuExpanded = false },
                        actions = defaultDetailMenuActions(
                            objectId = cedulaId,
                            onEdit = onEdit,
                            shareText = shareText,
                            modelName = "cedulafiscal",
                        ),
                    )
                }
            }
        }

        // ── Header sin card ──
        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            ) {
                Text(
                    text = c.rfc,
                    color = Abior.accentPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = c.razonSocial,
                    color = Abior.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
                // The spacer sits inside the let, so no gap is left when the alias is null or
                // blank.
                c.entidadAlias?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(2.dp))
                    Text("Entidad: $it", color = Abior.textMuted, fontSize = 12.sp)
                }
            }
        }

        // ── Datos fiscales ──
        item {
            DetailSection("Datos fiscales") {
                DetailKeyValueRow("RFC", c.rfc, mono = true)
                DetailKeyValueRow("Razon social", c.razonSocial)
                // Mostrar regimen_fiscal como label legible del catálogo SAT.
                val regimenLabel = c.regimenFiscalDisplay?.takeIf { it.isNotBlank() }
                    ?: art.abior.android.util.RegimenFiscalCatalog.labelOf(c.regimenFiscal)
                // A non-blank display label from the record wins. Otherwise the raw code is looked
                // up in the catalog, and if that yields null or blank the row is left out.
                if (!regimenLabel.isNullOrBlank()) DetailKeyValueRow("Regimen fiscal", regimenLabel)
            }
        }

        // ── Domicilio fiscal — siempre visible si hay alguno de los campos poblados ──
        val hasDireccion = listOf(c.codigoPostal, c.calle, c.numeroExterior, c.numeroInterior, c.colonia, c.municipio, c.estado)
            .any { !it.isNullOrBlank() }
        // The card is emitted if any one of the seven address fields is non-blank. For example, a
        // record with only estado "Jalisco" gives a card with just the Municipio, Estado row.
        if (hasDireccion) {
            item {
                DetailSection("Domicilio fiscal") {
                    c.codigoPostal?.takeIf { it.isNotBlank() }?.let {
                        DetailKeyValueRow("CP", it, mono = true)
                    }
                    // Blank parts are dropped before the join. Calle "Reforma", exterior "12" and
                    // a blank interior give "Reforma # 12". Only interior "3" gives "int. 3".
                    val calleNum = listOfNotNull(
                        c.calle?.takeIf { it.isNotBlank() },
                        c.numeroExterior?.takeIf { it.isNotBlank() }?.let { "# $it" },
                        c.numeroInterior?.takeIf { it.isNotBlank() }?.let { "int. $it" },
                    ).joinToString(" ")
                    if (calleNum.isNotBlank()) DetailKeyValueRow("Calle", calleNum)
                    c.colonia?.takeIf { it.isNotBlank() }?.let { DetailKeyValueRow("Colonia", it) }
                    // With only one of municipio or estado present, the join yields that value
                    // alone, with no stray comma.
                    val mun = listOfNotNull(
                        c.municipio?.takeIf { it.isNotBlank() },
                        c.estado?.takeIf { it.isNotBlank() },
                    ).joinToString(", ")
                    if (mun.isNotBlank()) DetailKeyValueRow("Municipio, Estado", mun)
                }
            }
        }

        // ── Contacto ──
        if (!c.correoFacturacion.isNullOrBlank() || !c.telefono.isNullOrBlank()) {
            // The card appears if either contact field is non-blank, and each row then checks its
            // own field again.
            item {
                DetailSection("Contacto") {
                    c.correoFacturacion?.takeIf { it.isNotBlank() }?.let { DetailKeyValueRow("Correo", it) }
                    c.telefono?.takeIf { it.isNotBlank() }?.let { DetailKeyValueRow("Telefono", it) }
                }
            }
        }

        // ── CFDI defaults ──
        // Mostrar uso_cfdi como label legible del catálogo SAT.
        val usoCfdiLabel = c.usoCfdiDefaultDisplay?.takeIf { it.isNotBlank() }
            ?: art.abior.android.util.UsoCfdiCatalog.labelOf(c.usoCfdiDefault)
        // This uses the same display-first, catalog-fallback rule as regimen fiscal. A null or
        // blank result drops the whole CFDI card rather than just the row.
        if (!usoCfdiLabel.isNullOrBlank()) {
            item {
                DetailSection("CFDI defaults") {
                    DetailKeyValueRow("Uso CFDI", usoCfdiLabel)
                }
            }
        }

        // ── Persona Fisica (solo si entidadTipo=comercial) ──
        if (esComercial && !c.curp.isNullOrBlank()) {
            // Both conditions are required. The isNullOrBlank check lets c.curp be smart-cast to a
            // non-null String for the row below.
            item {
                DetailSection("Persona Fisica") {
                    DetailKeyValueRow("CURP", c.curp, mono = true)
                }
            }
        }
    }
}

/**
 * Wraps the caller's rows in a rounded, elevated card under a small muted title. The content runs
 * in a ColumnScope, so the rows stack vertically.
 */
@Composable
private fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(
                text = title,
                color = Abior.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.5.sp,
            )
            Spacer(Modifier.height(6.dp))
            content()
        }
    }
}

/**
 * The weights split the width 40/60 between label and value. Top alignment keeps the label on the
 * value's first line when a long value wraps.
 */
@Composable
private fun DetailKeyValueRow(label: String, value: String, mono: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(0.4f),
            color = Abior.textMuted,
            fontSize = 12.sp,
        )
        Text(
            text = value,
            modifier = Modifier.weight(0.6f),
            color = Abior.textPrimary,
            fontSize = 13.sp,
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
        )
    }
}

/**
 * Draws only the icon; the click comes from the surrounding IconButton. The auto-mirrored arrow
 * flips in right-to-left layouts.
 */
@Composable
private fun BackButton() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
}

/** Glifo "⋮" del menú de opciones, dibujado como texto del tamaño indicado. */
@Composable
private fun AbiorMenuGlyph(size: TextUnit) {
    Text("\u22EE", color = Abior.textMuted, fontSize = size, fontWeight = FontWeight.Bold)
}
