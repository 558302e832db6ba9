/*
 * Renders the membership UI for a scope given by an entidad or emprendimiento id. It has three
 * parts: a horizontal strip of role-coloured initials avatars with an optional invite button, a
 * tappable member card that opens a role-change dialog, and a card for a pending invitation. All
 * three use the same private initials and colour helpers, and role labels come from ROLE_OPTIONS.
 * The avatar strip loads its own members through ApiClient when the caller passes none, and it
 * reloads them after the invite dialog reports success. The role dialog sends updateGafete off the
 * main thread and leaves reloading to the caller's onRoleChanged.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.InvitacionDto
import art.abior.android.ui.theme.Abior
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs each API role key with its Spanish label. This order is the order of the choices in the
 * role dialog, and rolLabel looks labels up here.
 */
internal val ROLE_OPTIONS = listOf(
    "owner" to "Propietario",
    "admin" to "Admin",
    "member" to "Miembro",
    "viewer" to "Visor",
)

private fun nameToInitials(name: String): String {
    val clean = if ("@" in name) name.substringBefore("@") else name
    val parts = clean.split(" ", ".", "_", "-").filter { it.isNotBlank() }.take(2)
    // Char.uppercase() returns a String, so the result is joined from strings rather than chars.
    return parts.mapNotNull { it.firstOrNull()?.uppercase() }.joinToString("").ifBlank { "?" }
}

/**
 * Any unknown role falls through to the same grey as viewer.
 */
private fun roleColor(role: String) = when (role) {
    "owner"  -> Color(0xFF00BCD4)
    "admin"  -> Color(0xFFAB47BC)
    "member" -> Color(0xFF4CAF50)
    "viewer" -> Color(0xFF9E9E9E)
    else     -> Color(0xFF9E9E9E)
}

/**
 * Shows the caller's members when that list is non-empty, and otherwise shows the members loaded
 * from the API. A non-blank id of either kind counts as a scope. Without a scope nothing is
 * fetched, and no invite button or dialog appears, even when canInvite is true.
 */
@Composable
fun MembersAvatarRow(
    members: List<MemberInfo> = emptyList(),
    canInvite: Boolean = true,
    entidadId: String = "",
    emprendimientoId: String = "",
    modifier: Modifier = Modifier,
) {
    var showInviteDialog by remember { mutableStateOf(false) }
    // Used only as an effect key. Incrementing it after a successful invite restarts the
    // LaunchedEffect, which fetches the list again.
    var avatarRefreshKey by remember { mutableStateOf(0) }

    // Auto-fetch members from API when not provided
    val autoMembers = remember { mutableStateOf<List<MemberInfo>>(emptyList()) }
    val hasScope = entidadId.isNotBlank() || emprendimientoId.isNotBlank()

    // The effect restarts only when an id or the refresh key changes. A new members list alone
    // does not restart it, so the emptiness check uses the list seen at launch.
    LaunchedEffect(entidadId, emprendimientoId, avatarRefreshKey) {
        if (members.isEmpty() && hasScope) {
            try {
                val api = ApiClient.api
                // When both ids are set, emprendimientoId takes precedence and entidadId is
                // ignored.
                val resp = if (emprendimientoId.isNotBlank())
                    withContext(Dispatchers.IO) { api.getGafetes(emprendimientoId) }
                else
                    withContext(Dispatchers.IO) { api.getGafetesByEntidad(entidadId) }
                // On a non-success response autoMembers keeps its previous value, so an earlier
                // list stays visible. A null body replaces the list with an empty one.
                if (resp.isSuccessful) {
                    autoMembers.value = (resp.body()?.results ?: emptyList())
                        .map { g ->
                            val name = g.userNombre?.takeIf { it.isNotBlank() } ?: g.user.take(8)
                            MemberInfo(nameToInitials(name), name, g.rol)
                        }
                        .distinctBy { it.name }
                }
            } catch (_: Exception) { }
        }
    }

    val displayMembers = if (members.isEmpty()) autoMembers.value else members

    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The invite button comes first in the row, ahead of every avatar.
        if (canInvite && hasScope) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .border(1.5.dp, Abior.accentPrimary, CircleShape)
                    .clickable { showInviteDialog = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "Invitar",
                    modifier = Modifier.size(22.dp),
                    tint = Abior.accentPrimary,
                )
            }
        }

        // Avatars follow list order, and each circle is filled with its role colour.
        for (m in displayMembers) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(roleColor(m.role)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = m.initials,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    // Checking hasScope again here hides an open dialog if both ids later become blank.
    if (showInviteDialog && hasScope) {
        // onInvited bumps the refresh key, which triggers a new fetch. If the caller passed
        // members, that fetch is skipped and the strip does not change.
        InviteDialog(
            emprendimientoId = emprendimientoId,
            entidadId = entidadId,
            onDismiss = { showInviteDialog = false },
            onInvited = { avatarRefreshKey++ },
        )
    }
}

/**
 * Shows one membership as a card with an avatar, a name and a role badge. Tapping the card opens a
 * dialog that changes the role through the API. The name falls back the same way as in the avatar
 * strip.
 */
@Composable
fun GafeteMemberRow(gafete: GafeteDto, onRoleChanged: () -> Unit = {}) {
    var showRoleDialog by remember { mutableStateOf(false) }
    val name = gafete.userNombre?.takeIf { it.isNotBlank() } ?: gafete.user.take(8)
    val initials = nameToInitials(name)
    val color = roleColor(gafete.rol)
    // This scope belongs to the composition, so a pending role update is cancelled if the row
    // leaves the screen.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
            .clickable { showRoleDialog = true },
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                // The avatar is chosen in this order: the image URL if present, then a robot icon
                // when agente is non-null, then the initials.
                if (!gafete.userAvatar.isNullOrBlank()) {
                    AsyncImage(
                        model = gafete.userAvatar,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                } else if (gafete.agente != null) {
                    Icon(Icons.Outlined.SmartToy, null, modifier = Modifier.size(18.dp), tint = color)
                } else {
                    Text(initials, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(Modifier.width(12.dp))

            // weight(1f) takes up the free width, which pushes the role badge to the right edge.
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(color.copy(alpha = 0.15f))
                    .padding(horizontal = 10.dp, vertical = 3.dp),
            ) {
                // An unknown role key appears as the raw key, because rolLabel falls back to its
                // input.
                Text(
                    text = rolLabel(gafete.rol),
                    color = color,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    if (showRoleDialog) {
        AlertDialog(
            onDismissRequest = { showRoleDialog = false },
            containerColor = Abior.bgElevated,
            title = { Text(name, color = Abior.textPrimary) },
            text = {
                Column {
                    Text("Cambiar rol", color = Abior.textMuted, fontSize = 13.sp)
                    Spacer(Modifier.height(12.dp))
                    // Lists every role in ROLE_OPTIONS order and highlights the current one.
                    // Tapping the current role does nothing and leaves the dialog open.
                    ROLE_OPTIONS.forEach { (rolKey, rolName) ->
                        val isSelected = gafete.rol == rolKey
                        val rc = roleColor(rolKey)
                        Surface(
                            onClick = {
                                if (!isSelected) {
                                    // The dialog closes before the request starts, so no progress
                                    // is shown. The outcome appears only through the callback or a
                                    // Toast.
                                    showRoleDialog = false
                                    scope.launch {
                                        try {
                                            val resp = withContext(Dispatchers.IO) {
                                                // The request body is a map with the single key
                                                // "rol".
                                                ApiClient.api.updateGafete(gafete.id, mapOf("rol" to rolKey))
                                            }
                                            if (resp.isSuccessful) {
                                                // The row does not change its own gafete.rol. The
                                                // new role shows only after the caller reloads the
                                                // data in onRoleChanged.
                                                onRoleChanged()
                                            } else {
                                                Toast.makeText(context, "Error ${resp.code()}", Toast.LENGTH_SHORT).show()
                                            }
                                        } catch (e: Exception) {
                                            // Shows the exception message, or "Error" if the
                                            // message is null.
                                            Toast.makeText(context, e.message ?: "Error", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 3.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = if (isSelected) rc.copy(alpha = 0.15f) else Abior.bgSurface,
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(rc),
                                )
                                Spacer(Modifier.width(10.dp))
                                Text(
                                    rolName, color = if (isSelected) rc else Abior.textPrimary,
                                    fontSize = 15.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                )
                                if (isSelected) {
                                    // This weighted spacer pushes the "Actual" tag to the far end
                                    // of the option.
                                    Spacer(Modifier.weight(1f))
                                    Text("Actual", color = rc, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showRoleDialog = false }) { Text("Cancelar") }
            },
        )
    }
}

/**
 * Maps a role key to its label, for example "admin" to "Admin". An unknown key such as "guest" is
 * returned unchanged.
 */
internal fun rolLabel(rol: String) = ROLE_OPTIONS.firstOrNull { it.first == rol }?.second ?: rol

/**
 * Shows an invitation as a non-clickable orange-tinted card. The name falls back to the email, and
 * for an email the initials come from the part before "@".
 */
@Composable
fun PendingInviteRow(inv: InvitacionDto) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFFFF9800).copy(alpha = 0.08f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFFF9800).copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = nameToInitials(inv.destinatarioNombre ?: inv.email),
                    color = Color(0xFFFF9800),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = inv.destinatarioNombre ?: inv.email,
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                // Prefers the server's rolDisplay over the raw rol key. This line does not use
                // rolLabel, so a missing rolDisplay shows the raw key.
                Text(
                    text = "Pendiente · ${inv.rolDisplay ?: inv.rol}",
                    color = Color(0xFFFF9800),
                    fontSize = 12.sp,
                )
            }
            Icon(
                imageVector = Icons.Outlined.Schedule,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFFF9800),
            )
        }
    }
}
