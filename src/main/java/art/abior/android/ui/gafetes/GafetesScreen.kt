/*
 * Loads every gafete once from the API, sorts them into collapsible groups by entidad or
 * emprendimiento, and shows them in a lazy list. GafetesScreen keeps three pieces of remembered
 * state: a loading flag, the fetched list and a map from group key to an expanded flag. The
 * LaunchedEffect fetch writes the first two, and each recomposition rebuilds the groups from the
 * current list. Tapping a group header flips its entry in the map, which decides whether that
 * group's GafeteCard rows are emitted. GafeteCard looks up the role string in RoleColors and
 * RoleLabels to pick its tint and texts.
 */
package art.abior.android.ui.gafetes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Rocket
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tint per rol value used by GafeteCard; a rol not listed here falls back to Abior.textMuted.
 */
private val RoleColors = mapOf(
    "owner" to Color(0xFF00BCD4),
    "admin" to Color(0xFFAB47BC),
    "member" to Color(0xFF4CAF50),
    "viewer" to Color(0xFF9E9E9E),
)

/**
 * Display text per rol value; GafeteCard shows the raw rol when it is missing here, and its corner
 * badge uses the first three letters uppercased, e.g. "Propietario" gives "PRO" and "Miembro"
 * gives "MIE".
 */
private val RoleLabels = mapOf(
    "owner" to "Propietario",
    "admin" to "Admin",
    "member" to "Miembro",
    "viewer" to "Visor",
)

/**
 * One collapsible section: key is the entidad or emprendimiento id and serves as both the
 * expanded-map key and part of the header's item key; type is either "entidad" or "emprendimiento"
 * and picks the header color and icon.
 */
private data class GroupInfo(
    val key: String,
    val label: String,
    val type: String,
    val gafetes: List<GafeteDto>,
)

@Composable
fun GafetesScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    var isLoading by remember { mutableStateOf(true) }
    var gafetes by remember { mutableStateOf<List<GafeteDto>>(emptyList()) }
    // A key missing from this map counts as expanded (see the default below), so every group
    // starts open without seeding the map; being a snapshot state map, each toggle causes a
    // recomposition.
    val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }

    // Keyed on Unit, so the fetch runs once each time the screen enters composition. A
    // non-successful response or any exception leaves the list empty, and isLoading is cleared in
    // every case, so a failed fetch ends on the empty message.
    LaunchedEffect(Unit) {
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.getAllGafetes() }
            if (resp.isSuccessful) {
                // A successful response with a null body is treated as no gafetes.
                gafetes = resp.body()?.results ?: emptyList()
            }
        } catch (e: Exception) {}
        isLoading = false
    }

    // Group gafetes by entity/emprendimiento
    val groups = mutableListOf<GroupInfo>()
    // A gafete that has both ids lands only in its emprendimiento group, and one with neither id
    // is still counted in the header total but appears in no group.
    val entidadGafetes = gafetes.filter { it.entidad != null && it.emprendimiento == null }
    val empGafetes = gafetes.filter { it.emprendimiento != null }

    // groupBy keeps keys in first-seen order, and every entidad group is added before any
    // emprendimiento group. The label comes from the first gafete's alias, or else the first 8
    // characters of the id.
    entidadGafetes.groupBy { it.entidad!! }.forEach { (key, g) ->
        groups.add(GroupInfo(key, g.first().entidadAlias ?: key.take(8), "entidad", g))
    }
    empGafetes.groupBy { it.emprendimiento!! }.forEach { (key, g) ->
        groups.add(GroupInfo(key, g.first().emprendimientoAlias ?: key.take(8), "emprendimiento", g))
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick) {}

        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Text(
                stringResource(R.string.nav_gafetes),
                color = Abior.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            // Counts the whole fetched list, including gafetes that fit in no group.
            Text("${gafetes.size} gafetes", color = Abior.textMuted, fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))

        // Loading is checked first because the list is also empty while the fetch is still
        // running, which would otherwise show the empty message too early.
        when {
            isLoading -> {
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            }
            gafetes.isEmpty() -> {
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text("No tienes gafetes", color = Abior.textMuted, fontSize = 15.sp)
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 80.dp),
                ) {
                    for (group in groups) {
                        // Same default as the map: groups nobody has toggled are shown open.
                        val expanded = expandedGroups[group.key] ?: true
                        val groupColor = if (group.type == "entidad") Color(0xFFFF9800) else Color(0xFF00BCD4)
                        val groupIcon = if (group.type == "entidad") Icons.Outlined.Business else Icons.Outlined.Rocket

                        // The "group_" prefix keeps header keys apart from the card items below,
                        // which are keyed by the bare gafete id.
                        item(key = "group_${group.key}") {
                            // The click writes the negation of the expanded value read during this
                            // composition; the map write triggers a recomposition that reads the
                            // new value.
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 3.dp)
                                    .clickable { expandedGroups[group.key] = !expanded },
                                shape = RoundedCornerShape(10.dp),
                                color = Abior.bgElevated,
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // A down arrow means open and a right arrow means collapsed;
                                    // the auto-mirrored icon points the other way in right-to-left
                                    // layouts.
                                    Icon(
                                        if (expanded) Icons.Outlined.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                        null, Modifier.size(20.dp), tint = groupColor,
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Icon(groupIcon, null, Modifier.size(18.dp), tint = groupColor)
                                    Spacer(Modifier.width(8.dp))
                                    // weight(1f) gives the label all the width left over, so the
                                    // count stays pinned to the end and long aliases are cut with
                                    // an ellipsis.
                                    Text(
                                        group.label,
                                        color = Abior.textPrimary,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text(
                                        "${group.gafetes.size}",
                                        color = Abior.textMuted,
                                        fontSize = 13.sp,
                                    )
                                }
                            }
                        }

                        // A collapsed group emits no card items at all, so its rows are not
                        // composed.
                        if (expanded) {
                            items(group.gafetes, key = { it.id }) { gafete ->
                                GafeteCard(gafete)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one gafete as a row indented by 44dp so it sits under its group header. It shows a
 * role-tinted icon tile, the role label with optional Inactivo and Agente tags, an alias line, and
 * a short role badge.
 */
@Composable
private fun GafeteCard(gafete: GafeteDto) {
    val roleColor = RoleColors[gafete.rol] ?: Abior.textMuted
    val roleLabel = RoleLabels[gafete.rol] ?: gafete.rol

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 44.dp, end = 20.dp, top = 4.dp, bottom = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(roleColor.copy(0.12f)),
                Alignment.Center,
            ) {
                // A gafete with an agente gets the robot icon; every other gafete gets the badge
                // icon.
                if (gafete.agente != null) {
                    Icon(Icons.Outlined.SmartToy, null, Modifier.size(24.dp), tint = roleColor)
                } else {
                    Icon(Icons.Outlined.Badge, null, Modifier.size(24.dp), tint = roleColor)
                }
            }
            Spacer(Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(roleLabel, color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // The red Inactivo tag appears only when activo is false.
                    if (!gafete.activo) {
                        Spacer(Modifier.width(8.dp))
                        Box(
                            Modifier.clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFFE53935).copy(0.15f))
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) { Text("Inactivo", color = Color(0xFFE53935), fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                    }
                    if (gafete.agente != null) {
                        Spacer(Modifier.width(6.dp))
                        Box(
                            Modifier.clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFF7E57C2).copy(0.15f))
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        ) { Text("Agente", color = Color(0xFF7E57C2), fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                Spacer(Modifier.height(2.dp))
                // Prefers the emprendimiento alias, then the entidad alias; with neither, an empty
                // line is drawn so card heights stay even.
                Text(
                    gafete.emprendimientoAlias ?: gafete.entidadAlias ?: "",
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Box(
                Modifier.clip(RoundedCornerShape(6.dp))
                    .background(roleColor.copy(0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // take(3) returns the whole label when it is shorter, e.g. a raw rol "qa" shows as
                // "QA".
                Text(
                    roleLabel.take(3).uppercase(),
                    color = roleColor,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                )
            }
        }
    }
}
