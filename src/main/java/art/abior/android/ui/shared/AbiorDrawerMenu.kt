package art.abior.android.ui.shared

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Assignment
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Rocket
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R
import art.abior.android.ui.theme.Abior

// ═══════════════════════════════════════════════════════════════════════════════
// AbiorDrawerMenu — Componente de menú lateral con secciones expandibles
//
// CONFIGURACIÓN DE SECCIONES:
//   Para agregar, quitar o reordenar secciones/subitems, mover la lista dentro
//   de @Composable fun defaultSections() más abajo en este mismo archivo.
//
// FILA DE NAVEGACIÓN DIRECTA:
//   Para activar el botón de drill-down en una sección, cambiar su parámetro
//   expandable a true en defaultSections(). Sin expandable = true no hay flecha.
//
// USO:
//   Colocar en el parámetro `drawerContent` de ModalNavigationDrawer.
//   Los colores se toman de Abior.*.
// ═══════════════════════════════════════════════════════════════════════════════

/**
 * Contenido completo del drawer: header, secciones y footer con toggle de tema.
 *
 * @param userEmail       Correo del usuario autenticado.
 * @param userName        Nombre completo del usuario autenticado.
 * @param sections        Lista de secciones. Las que son expandable se despliegan al
 *                         tocar la fila y muestran una flecha que navega a la sección;
 *                         el resto navega directamente al tocar la fila.
 *                         Editar defaultSections() más abajo para configurar los ítems reales.
 * @param isDarkTheme     Estado actual del tema (true = oscuro).
 * @param onToggleTheme   Callback al alternar el tema.
 * @param onNavigate      Navegar a una sección principal; recibe el id de la sección.
 * @param onItemClick     Navegar a un item dinámico: sectionId + itemId.
 * @param onClose         Callback de cierre del drawer; este composable no lo invoca.
 * @param onAvatarClick   Callback al tocar el avatar del usuario.
 */
@Composable
fun AbiorDrawerContent(
    userEmail: String = "",
    userName: String = "",
    sections: List<DrawerSection> = defaultSections(),
    isDarkTheme: Boolean = true,
    onToggleTheme: () -> Unit = {},
    onNavigate: (route: String) -> Unit = {},
    onItemClick: (sectionId: String, itemId: String) -> Unit = { _, _ -> },
    onClose: () -> Unit = {},
    onAvatarClick: () -> Unit = {},
) {
    // Holds the id of the single open section, or null when none is open, so opening one section
    // closes any other; two sections sharing an id would open and close together.
    var expandedSection by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(300.dp)
            .background(Abior.bgPrimary)
            .statusBarsPadding(),
    ) {
        // ── Header: avatar + icono de la app ─────────────────────────────────
        DrawerHeader(userName = userName, userEmail = userEmail, onAvatarClick = onAvatarClick)

        HorizontalDivider(color = Abior.borderDefault, thickness = 1.dp)

        // ── Secciones ─────────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 8.dp),
        ) {
            // Sections appear in list order, and each one draws its sub-items right after its own
            // row only while its id matches the expanded one.
            sections.forEach { section ->
                val isExpanded = expandedSection == section.id
                DrawerSectionRow(
                    icon = section.icon,
                    label = section.label,
                    expandable = section.expandable,
                    isExpanded = isExpanded,
                    onLabelClick = {
                        if (section.expandable) expandedSection = if (isExpanded) null else section.id
                        else onNavigate(section.id)
                    },
                    onArrowClick = { onNavigate(section.id) },
                )
                // Sub-items de la sección expandida
                if (isExpanded) {
                    // An expanded section with no followed items shows a placeholder line instead,
                    // so expanding never looks like a tap that did nothing.
                    if (section.followedItems.isNotEmpty()) {
                        Column(
                            modifier = Modifier
                                .animateContentSize()
                                .padding(start = 58.dp, bottom = 4.dp),
                        ) {
                            // Each item reports both the section id and its own id, so the same
                            // item id may safely repeat across different sections.
                            section.followedItems.forEach { item ->
                                Text(
                                    text = item.alias,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { onItemClick(section.id, item.id) }
                                        .padding(horizontal = 4.dp, vertical = 8.dp),
                                    color = Abior.textSecondary,
                                    fontSize = 13.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    } else {
                        Text(
                            text = stringResource(R.string.empty_no_followed),
                            modifier = Modifier.padding(start = 58.dp, top = 4.dp, bottom = 8.dp),
                            color = Abior.textPlaceholder,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }

        HorizontalDivider(color = Abior.borderDefault, thickness = 1.dp)

        // ── Toggle de tema oscuro / claro ─────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.DarkMode,
                contentDescription = "Oscuro",
                modifier = Modifier.size(18.dp),
                tint = if (isDarkTheme) Abior.accentPrimary else Abior.textMuted,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The whole track is a single tap target that calls onToggleTheme; the dark or light
            // state always comes from isDarkTheme, and nothing here changes it.
            Box(
                modifier = Modifier
                    .width(44.dp).height(24.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Abior.bgSurface)
                    .clickable(onClick = onToggleTheme)
                    .padding(2.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .offset(x = if (isDarkTheme) 0.dp else 20.dp)
                        .clip(CircleShape)
                        .background(Abior.accentPrimary),
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Outlined.LightMode,
                contentDescription = "Claro",
                modifier = Modifier.size(18.dp),
                tint = if (!isDarkTheme) Abior.accentPrimary else Abior.textMuted,
            )
        }

        // ── Versión de la app ─────────────────────────────────────────────────
        Text(
            text = "Abior Test v1.9.365-test (565)",
            modifier = Modifier.padding(start = 20.dp, bottom = 16.dp),
            color = Abior.textPlaceholder,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun DrawerHeader(
    userName: String,
    userEmail: String,
    onAvatarClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar con la inicial del usuario — clickable
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Abior.accentPrimary)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = userName.firstOrNull()?.toString()?.uppercase() ?: "U",
                color = Abior.bgPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = userName.ifBlank { stringResource(R.string.label_user) },
                color = Abior.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The email line is left out entirely when blank, so the name stays vertically centred
            // next to the avatar.
            if (userEmail.isNotBlank()) {
                Text(text = userEmail, color = Abior.textMuted, fontSize = 12.sp)
            }
        }
        // Logo de la app recortado en círculo
        Image(
            painter = painterResource(R.drawable.abior_logo),
            contentDescription = "Abior",
            modifier = Modifier.size(32.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun DrawerSectionRow(
    icon: ImageVector,
    label: String,
    expandable: Boolean,
    isExpanded: Boolean,
    onLabelClick: () -> Unit,
    onArrowClick: () -> Unit,
) {
    // Fila con dos zonas independientes:
    // - Label + ícono → navega a la pantalla (o expande sub-items)
    // - Flecha (solo si [expandable]) → también navega a la pantalla
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes this tappable area take all the width the arrow leaves free, so the
        // label zone and the arrow never overlap.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onLabelClick)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(22.dp),
                tint = if (isExpanded) Abior.accentPrimary else Abior.textMuted,
            )
            Text(
                text = label,
                color = if (isExpanded) Abior.accentPrimary else Abior.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // Rows that are not expandable get no arrow and no reserved space, so their label zone
        // runs the full width.
        if (expandable) {
            IconButton(
                // Toca la flecha → navega directamente a la pantalla de la sección
                onClick = onArrowClick,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowDown
                                  else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "Ir a $label",
                    modifier = Modifier.size(20.dp),
                    tint = Abior.textMuted,
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// CONFIGURACIÓN DE SECCIONES — Editar acá para agregar, quitar o reordenar ítems.
//
// expandable = true: tocar la fila despliega sus followedItems y se muestra una
//   flecha que navega a la sección.
// expandable = false: tocar la fila navega directamente a la sección.
//
// La navegación real (navController.navigate(route)) debe conectarse desde el
// onNavigate callback donde se llame a AbiorDrawerContent().
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun defaultSections(showStaff: Boolean = false): List<DrawerSection> = listOfNotNull(
    // ── Todos los usuarios ────────────────────────────────────────────────────
    DrawerSection("entidades",       stringResource(R.string.nav_entities),     Icons.Outlined.Business),
    DrawerSection("grupos",          "Grupos",                                  Icons.Outlined.Groups, expandable = false),
    DrawerSection("emprendimientos", stringResource(R.string.nav_ventures),    Icons.Outlined.Rocket),
    DrawerSection("artefactos",      stringResource(R.string.nav_artifacts),    Icons.Outlined.Inventory2),
    DrawerSection("estaciones",      stringResource(R.string.nav_stations),     Icons.Outlined.LocationOn),
    DrawerSection("planes",          stringResource(R.string.nav_planes),       Icons.AutoMirrored.Outlined.Assignment),
    DrawerSection("agentes",         "Agentes",                                 Icons.Outlined.SmartToy),
    DrawerSection("ejecutor",        "Ejecutor",                                Icons.Outlined.Bolt, expandable = false),
    DrawerSection("iot",             stringResource(R.string.nav_iot),          Icons.Outlined.Sensors),
    DrawerSection("monederos",       stringResource(R.string.nav_wallets),      Icons.Outlined.AccountBalanceWallet),
    DrawerSection("gafetes",         stringResource(R.string.nav_gafetes),      Icons.Outlined.Badge, expandable = false),
    DrawerSection("soporte",         "Soporte",                                 Icons.Outlined.SupportAgent, expandable = false),
    // ── Solo staff ────────────────────────────────────────────────────────────
    if (showStaff) DrawerSection("staff", "Staff", Icons.Outlined.AdminPanelSettings, expandable = false) else null,
    // ── Footer del drawer ──────────────────────────────────────────────────────
    DrawerSection("mi_cuenta", stringResource(R.string.nav_my_account), Icons.Outlined.AccountCircle, expandable = false),
)
