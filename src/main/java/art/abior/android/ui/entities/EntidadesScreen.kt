/*
 * Shows the user's entities as cards loaded from the API, with a type filter and a button to
 * create a new one. EntidadesScreen fetches the entities, the user context and the profile inside
 * a LaunchedEffect keyed on refreshKey. It merges them into EntidadCard values held in remembered
 * state. Each recomposition filters that list by the selected chip and sorts it by type, and a
 * LazyColumn draws each card through EntidadCardView. The card uses TagChip for its badges and
 * StatItem for its footer counts, FilterChipButton draws the filter row, and navigation and
 * creation go back to the caller through the callback parameters.
 */
package art.abior.android.ui.entities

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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Hexagon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Accent colours for roles and types. ColorPersonaFisica has the same value as ColorPropietario
 * and ColorPersonaMoral the same as ColorAdmin, so a Persona Fisica badge and an owner role chip
 * look alike.
 */
private val ColorPropietario = Color(0xFF00BCD4)
private val ColorAdmin = Color(0xFFAB47BC)
private val ColorColaborador = Color(0xFFFF9800)
private val ColorPersonal = Color(0xFF66BB6A)
private val ColorPersonaFisica = Color(0xFF00BCD4)
private val ColorPersonaMoral = Color(0xFFAB47BC)

/**
 * Changing refreshKey cancels the running load and starts a new one. Picking a filter only
 * re-filters the list already loaded. A card click passes that entity's id to onEntityClick.
 */
@Composable
fun EntidadesScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEntityClick: (entidadId: String) -> Unit = {},
    onCreateEntidad: () -> Unit = {},
    refreshKey: Int = 0
) {
    // Kept across recompositions only while the composable stays in the tree; it starts again at
    // Todas when the screen is recreated.
    var selectedFilter by remember { mutableStateOf(EntidadFilter.Todas) }
    val coroutineScope = rememberCoroutineScope()

    // Starts true and is only ever set to false. On a later refreshKey change the previous cards
    // therefore stay visible while the new load runs, with no spinner.
    var isLoading by remember { mutableStateOf(true) }
    var entidades by remember { mutableStateOf<List<EntidadCard>>(emptyList()) }

    LaunchedEffect(refreshKey) {
        try {
            val api = ApiClient.api
            // The requests run one after the other, not in parallel; the context call starts
            // only after the entities call returns, and the profile call (the caller's own id,
            // looked up among the miembros) after it.
            val entResp = withContext(Dispatchers.IO) { api.getEntidadesRaw() }
            val ctxResp = withContext(Dispatchers.IO) { api.getUserContext() }
            // meId is null when the profile response has no body.
            val meId = withContext(Dispatchers.IO) { api.getProfile() }.body()?.id

            // A failed context call does not stop the list. ctx becomes null, so every
            // non-personal card falls back to Colaborador, zero counts and the collaborator
            // colour.
            val ctx = if (ctxResp.isSuccessful) ctxResp.body() else null

            // When the entities call fails, the list keeps its previous value: empty on the first
            // load, the earlier cards on a refresh.
            if (entResp.isSuccessful) {
                // Each element is a raw key-value map from the response. Fields are read with
                // toString, so the card id is the text form of whatever the response holds under
                // "id".
                entidades = (entResp.body() ?: emptyList()).map { e ->
                    val id = e["id"]?.toString() ?: ""
                    val alias = e["alias"]?.toString() ?: ""
                    // A missing tipo counts as moral. An unknown tipo is also labelled Persona
                    // Moral and ranked last, but only Todas shows it, because the PersonaMoral
                    // filter compares with "moral" exactly.
                    val tipo = e["tipo"]?.toString() ?: "moral"
                    // Only a Boolean true counts; a missing key or any other value, such as the
                    // string "true", gives false.
                    val userPersonalEsYo = e["user_personal_es_yo"] == true
                    // Etiqueta legible del tipo
                    val tipoLabel = when (tipo) {
                        "personal" -> "Personal"
                        "comercial" -> "Persona Fisica"
                        else -> "Persona Moral"
                    }
                    // Each entity is matched to at most one emprendimiento, the first whose
                    // entidad id equals the card id, so the EMPREND. count is always 0 or 1.
                    val emp = ctx?.emprendimientos?.firstOrNull { it.entidad?.id == id }
                    // The role is the current user's own, from the member with the caller's id.
                    val rol = emp?.miembros?.firstOrNull { it.id == meId }?.rol
                    // Any role other than owner or admin, including no member found, shows as
                    // Colaborador.
                    val rolLabel = when (rol) {
                        "owner" -> "Propietario"
                        "admin" -> "Admin"
                        else -> "Colaborador"
                    }
                    // Same rule as userPersonalEsYo: only a Boolean true counts.
                    val tieneCedulaFiscal = e["tiene_cedula_fiscal"] == true
                    // Personal wins over role, so a personal entity is always green even when its
                    // role is owner. For other types the colour follows the same role as rolLabel.
                    val color = when {
                        tipo == "personal" -> ColorPersonal
                        rol == "owner" -> ColorPropietario
                        rol == "admin" -> ColorAdmin
                        else -> ColorColaborador
                    }
                    // initials are the first two characters upper-cased, e.g. alias "abior" gives
                    // "AB", and a one-letter alias gives one letter. balance is always null here,
                    // so every card shows the dash in its BALANCE stat.
                    EntidadCard(
                        id = id,
                        alias = alias,
                        initials = alias.take(2).uppercase(),
                        rol = rolLabel,
                        emprendimientos = if (emp != null) 1 else 0,
                        artefactos = emp?.artefactos?.size ?: 0,
                        miembros = emp?.miembros?.size ?: 0,
                        balance = null,
                        accentColor = color,
                        tipo = tipo,
                        tipoLabel = tipoLabel,
                        userPersonalEsYo = userPersonalEsYo,
                        tieneCedulaFiscal = tieneCedulaFiscal
                    )
                }
            }
        } catch (_: Exception) {}
        // Reached after success, failure or a thrown Exception alike, since the catch swallows it,
        // so the spinner gives way to the list or the empty message once the block ends.
        isLoading = false
    }

    // Runs on every recomposition from the loaded list. The header count below reads entidades, so
    // it shows the total rather than the filtered number.
    val filteredUnsorted = when (selectedFilter) {
        EntidadFilter.Todas -> entidades
        EntidadFilter.Personal -> entidades.filter { it.tipo == "personal" }
        EntidadFilter.PersonaFisica -> entidades.filter { it.tipo == "comercial" }
        EntidadFilter.PersonaMoral -> entidades.filter { it.tipo == "moral" }
    }
    // Orden: Personal → Persona Fisica (comercial) → Persona Moral (moral)
    fun tipoRank(t: String) = when (t) {
        "personal" -> 0
        "comercial" -> 1
        else -> 2
    }
    // sortedBy is stable, so entities of the same type keep their response order. For example,
    // [moral A, personal B, comercial C] becomes [B, C, A].
    val filtered = filteredUnsorted.sortedBy { tipoRank(it.tipo) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Abior.bgPrimary),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AbiorTopBar(onLogoClick = onLogoClick)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the title column take the remaining width, which pushes the add
                // button to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Entidades",
                        color = Abior.textPrimary,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Reads 0 entidades while the first load is running.
                    Text(
                        text = "${entidades.size} entidades",
                        color = Abior.textMuted,
                        fontSize = 14.sp
                    )
                }
                // A Surface with onClick makes the whole 32 dp square the touch target for
                // onCreateEntidad.
                Surface(
                    onClick = onCreateEntidad,
                    shape = RoundedCornerShape(8.dp),
                    color = Abior.accentPrimary.copy(alpha = 0.15f),
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "Nueva entidad",
                        tint = Abior.accentPrimary,
                        modifier = Modifier.padding(6.dp).size(18.dp)
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Chips appear in the declaration order of EntidadFilter. Tapping one changes only
                // the local selection and triggers no reload.
                EntidadFilter.entries.forEach { filter ->
                    FilterChipButton(
                        label = filter.label,
                        selected = selectedFilter == filter,
                        onClick = { selectedFilter = filter }
                    )
                }
            }

            // Loading is checked before emptiness. "Sin entidades" therefore appears only after
            // loading ends and the list or filter leaves nothing, which includes a failed load.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else if (filtered.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Sin entidades", color = Abior.textMuted, fontSize = 15.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Keys are the entity ids and must be unique within the list, because Compose
                    // rejects duplicate keys. They let a row keep its state when filtering or
                    // sorting moves it.
                    items(filtered, key = { it.id }) { entidad ->
                        EntidadCardView(entidad = entidad, onClick = { onEntityClick(entidad.id) })
                    }
                    // Extra space after the last card, added to the bottom content padding.
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}

/**
 * Draws one entity as a card: a colour strip, a header with initials, alias and badges, a divider,
 * and a row of four stats. The whole surface is clickable.
 */
@Composable
private fun EntidadCardView(
    entidad: EntidadCard,
    onClick: () -> Unit = {}
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = Abior.bgElevated
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 3 dp strip uses the same 16 dp top corners as the Surface, so it follows the
            // card's rounded top edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(
                        entidad.accentColor,
                        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    )
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Abior.bgSurface),
                    contentAlignment = Alignment.Center
                ) {
                    // Drawn in the accent colour; an empty alias leaves the square blank.
                    Text(
                        entidad.initials,
                        color = entidad.accentColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.width(14.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        entidad.alias,
                        color = Abior.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tipo verdadero con color segun tipo; personal muestra badge "Mi entidad" si esYo
                        when (entidad.tipo) {
                            "personal" -> TagChip(
                                text = if (entidad.userPersonalEsYo) "🏠 Mi entidad" else "🏠 Personal",
                                color = ColorPersonal
                            )
                            "comercial" -> TagChip(
                                text = if (entidad.tieneCedulaFiscal) "👤 PF" else "👤 PF (sin RFC)",
                                color = ColorPersonaFisica
                            )
                            else -> TagChip(
                                text = if (entidad.tieneCedulaFiscal) "🏢 PM" else "🏢 PM (sin RFC)",
                                color = ColorPersonaMoral
                            )
                        }
                        // Rol como chip adicional solo si NO es personal
                        if (entidad.tipo != "personal") {
                            // For non-personal types the accent colour follows the role, so this
                            // chip matches the top strip.
                            TagChip(text = entidad.rol, color = entidad.accentColor)
                        }
                    }
                }

                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "Ver",
                    tint = Abior.textMuted,
                    modifier = Modifier.size(24.dp)
                )
            }

            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Abior.borderDefault
            )

            // SpaceEvenly gives the four stats equal gaps whatever the width of their texts.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                StatItem(Icons.Outlined.Bolt, "${entidad.emprendimientos}", "EMPREND.")
                StatItem(Icons.Outlined.Hexagon, "${entidad.artefactos}", "ARTEFACTOS")
                StatItem(Icons.Outlined.Groups, "${entidad.miembros}", "MIEMBROS")
                // A balance, when present, is drawn in a fixed green; without one the dash is
                // muted.
                StatItem(
                    Icons.Outlined.AttachMoney,
                    entidad.balance ?: "—",
                    "BALANCE",
                    if (entidad.balance != null) Color(0xFF4CAF50) else Abior.textMuted
                )
            }
        }
    }
}

/**
 * One stat column with a decorative icon, a bold value and a small label. valueColor lets the
 * balance override the default text colour.
 */
@Composable
private fun StatItem(
    icon: ImageVector,
    value: String,
    label: String,
    valueColor: Color = Abior.textPrimary
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // contentDescription is null because the label text below already names the value.
        Icon(
            icon,
            contentDescription = null,
            tint = Abior.accentPrimary,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            value,
            color = valueColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            label,
            color = Abior.textMuted,
            fontSize = 10.sp,
            letterSpacing = 0.5.sp
        )
    }
}

/**
 * Pill badge whose background is the text colour at 15% alpha. Padding comes after background, so
 * the tint covers the padded area around the text.
 */
@Composable
private fun TagChip(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text,
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Modifier order matters here. Clip before clickable keeps the ripple inside the rounded shape,
 * and padding after clickable makes the padded area part of the touch target. A selected chip
 * switches to an accent background with bgPrimary text.
 */
@Composable
private fun FilterChipButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) Abior.accentPrimary else Abior.bgElevated)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            label,
            color = if (selected) Abior.bgPrimary else Abior.textMuted,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
