/*
 * Shows the detail view of one componente fetched by id. A LaunchedEffect loads its fields into
 * local Compose state, and does a second request for the parent module's alias only when the first
 * response names a module. The top bar is always drawn, with back navigation, the notification
 * bell and an options menu. Below it the screen shows a spinner until loading ends, then a
 * scrollable body whose optional sections appear only when their text is not blank.
 */
package art.abior.android.ui.artefactos

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Rule
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.ViewModule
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * onBack and onEdit default to no-ops, so callers that omit them get buttons or menu actions that
 * do nothing.
 */
@Composable
fun ComponenteDetailScreen(
    componenteId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
) {
    // Each field starts empty or at a default until the load finishes; a failed or partial
    // response leaves these initial values in place.
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var directrices by remember { mutableStateOf("") }
    // "propuesta" and "media" are the same fallbacks used below when the response lacks status or
    // prioridad, so the screen shows them both before and after a load that omits those keys.
    var status by remember { mutableStateOf("propuesta") }
    var prioridad by remember { mutableStateOf("media") }
    var moduloAlias by remember { mutableStateOf<String?>(null) }
    var isArtefacto by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(true) }
    var menuExpanded by remember { mutableStateOf(false) }

    // Keyed on componenteId, so the load runs on first composition and runs again whenever the id
    // changes; state is remembered across recompositions, not re-read.
    LaunchedEffect(componenteId) {
        try {
            val api = ApiClient.api
            // The request runs on the IO dispatcher and the result comes back to the effect's
            // context, where the state writes below happen.
            val resp = withContext(Dispatchers.IO) { fetchComponente(api, componenteId) }
            if (resp.isSuccessful) {
                // A successful response with no body is treated as an empty map, so every field
                // falls back to its default instead of throwing.
                val data = resp.body() ?: emptyMap()
                // The `as? String` casts turn a missing key, a null value or a non-string value
                // into the fallback, e.g. a numeric alias yields "".
                alias = data["alias"] as? String ?: ""
                descBreve = data["desc_breve"] as? String ?: ""
                desc = data["desc"] as? String ?: ""
                directrices = data["directrices"] as? String ?: ""
                status = data["status"] as? String ?: "propuesta"
                prioridad = data["prioridad"] as? String ?: "media"
                // Only whether the key is present with a non-null value matters here; its content
                // is never read, and it picks between the "Artefacto" and "Sencillo" badges.
                isArtefacto = data["artefacto_ref"] != null
                // Cargar nombre del módulo si hay
                val moduloId = data["modulo"] as? String
                // The module request is nested so it runs only after a successful component load
                // that includes a string module id; if it fails, moduloAlias stays null and the
                // module row is hidden.
                if (moduloId != null) {
                    val modResp = withContext(Dispatchers.IO) { fetchModulo(api, moduloId) }
                    if (modResp.isSuccessful) {
                        moduloAlias = modResp.body()?.get("alias") as? String
                    }
                }
            }
        } catch (_: Exception) {}
        // Placed after the try/catch so loading ends on success, on an unsuccessful response and
        // on any thrown exception alike.
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = Abior.textPrimary)
            }
            Text("Detalle de Componente", color = Abior.textPrimary, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            NotificationBellAuto()
            // The Box anchors the dropdown to the overflow button, so the menu opens next to it.
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, "Más opciones", tint = Abior.textPrimary)
                }
                // Built on every recomposition with the current alias, which is still "" until the
                // load completes.
                val actions = defaultDetailMenuActions(componenteId, "componente", alias, onEdit)
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = actions,
                )
            }
        }

        // The header stays usable during loading; only the body is swapped for the spinner.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
                Spacer(Modifier.height(8.dp))

                // Badges
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Artefacto components use the primary accent and the rest use the success
                    // accent, with the same color at 15% alpha as the badge background.
                    val tipoColor = if (isArtefacto) Abior.accentPrimary else Abior.accentSuccess
                    Box(modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(tipoColor.copy(alpha = 0.15f)).padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Text(if (isArtefacto) "Artefacto" else "Sencillo", color = tipoColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                    val statusColor = Color(0xFF2196F3)
                    Box(modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(statusColor.copy(alpha = 0.15f)).padding(horizontal = 12.dp, vertical = 6.dp)) {
                        // Formats the raw status for display: "en_revision" becomes "En revision",
                        // since the first character is capitalised and then every underscore
                        // becomes a space.
                        Text(status.replaceFirstChar { it.uppercase() }.replace('_', ' '), color = statusColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }

                Spacer(Modifier.height(12.dp))
                Text(alias, color = Abior.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)

                // Módulo padre
                if (moduloAlias != null) {
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.ViewModule, null, modifier = Modifier.size(16.dp), tint = Abior.textMuted)
                        Spacer(Modifier.width(6.dp))
                        Text(moduloAlias!!, color = Abior.textMuted, fontSize = 14.sp)
                    }
                }

                // isNotBlank hides the section for empty and whitespace-only text alike.
                if (descBreve.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(descBreve, color = Abior.textMuted, fontSize = 15.sp, lineHeight = 22.sp) }

                if (desc.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
                        Text(desc, modifier = Modifier.padding(16.dp), color = Abior.textSecondary, fontSize = 14.sp)
                    }
                }

                // Directrices
                if (directrices.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Outlined.Rule, null, modifier = Modifier.size(20.dp), tint = Abior.accentPrimary)
                        Spacer(Modifier.width(8.dp))
                        Text("Directrices", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Abior.bgElevated) {
                        Text(directrices, modifier = Modifier.padding(16.dp), color = Abior.textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                    }
                }

                // Unlike the optional sections, priority is always shown, as "Prioridad: Media"
                // when the response gave none.
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Flag, null, modifier = Modifier.size(16.dp), tint = Abior.textMuted)
                    Spacer(Modifier.width(6.dp))
                    Text("Prioridad: ${prioridad.replaceFirstChar { it.uppercase() }}", color = Abior.textMuted, fontSize = 14.sp)
                }

                // Bottom spacing so the last row is not flush with the end of the scroll area.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
