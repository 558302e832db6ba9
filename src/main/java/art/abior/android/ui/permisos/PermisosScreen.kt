/*
 * Builds the list of gafetes that hold a granular permission on one object. One IO coroutine
 * fetches the caller's gafetes, then every gafete of each entidad and emprendimiento those belong
 * to. It dedupes them by id, fetches each one's granular permissions, and keeps those that name
 * the object or its whole model. Any failed request fails the whole load and switches the screen
 * to its error text. Otherwise each remaining gafete becomes a GafeteInfo row with initials, role
 * flags and permission levels.
 */
package art.abior.android.ui.permisos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import art.abior.android.util.UserDisplay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PermisosScreen — qué gafetes tienen permiso sobre un objeto, opened through
 * LocalOnPermissionsClick(modelName, objectId). The gafetes looked at are the caller's and every
 * holder's of the entidades and emprendimientos the caller has one in; a gafete is listed when one
 * of its granular permissions names this object, or the object's whole model.
 */
@Composable
fun PermisosScreen(
    modelName: String,
    objectId: String,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    var isLoading by remember { mutableStateOf(true) }
    var gafetes by remember { mutableStateOf<List<GafeteInfo>>(emptyList()) }
    var loadFailed by remember { mutableStateOf(false) }
    // Only the last dotted segment is compared, so marketing.estudio becomes estudio.
    val model = modelName.substringAfterLast('.')

    // Runs again when the model name or object id changes.
    LaunchedEffect(modelName, objectId) {
        gafetes = runCatching {
            // All network calls run on the IO dispatcher; the result is assigned back in the
            // effect's own context.
            withContext(Dispatchers.IO) {
                val api = ApiClient.api
                // orFail turns an empty body into an exception, so runCatching below reports the
                // whole load as failed.
                val mine = api.getAllGafetes().body().orFail().results.orEmpty()
                // Each distinct entidad, then each distinct emprendimiento, is queried once.
                // Gafetes with neither add no holders.
                val holders = mine.mapNotNull { it.entidad }.distinct().flatMap { api.getGafetesByEntidad(it).body().orFail().results.orEmpty() } +
                    mine.mapNotNull { it.emprendimiento }.distinct().flatMap { api.getGafetes(it).body().orFail().results.orEmpty() }
                (mine + holders).distinctBy { it.id }.map { g ->
                    val permisos = api.getPermisosGranulares(g.id).body().orFail().results.orEmpty().filter {
                        // Matches either an exact object id, or a model-wide grant (null object
                        // id) whose content type ends in the same model. For example,
                        // contentTypeStr marketing.estudio matches modelName x.estudio.
                        it.objectId == objectId || (it.objectId == null && it.contentTypeStr?.substringAfterLast('.') == model)
                    }
                    // The name falls back from a non-blank userNombre to nombreDisplay, then to
                    // the first 8 characters of user.
                    val name = g.userNombre?.takeIf { it.isNotBlank() } ?: g.nombreDisplay ?: g.user.take(8)
                    GafeteInfo(g.id, name, UserDisplay.initials(name), g.rol, g.activo, g.agente != null, permisos)
                }.filter { it.permisos.isNotEmpty() }
            }
        }.onFailure { loadFailed = true }.getOrDefault(emptyList())
        // Set after both success and failure, so the spinner always ends.
        isLoading = false
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = Abior.textPrimary)
            }
            Text(
                text = stringResource(R.string.action_permissions),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
        }
        when {
            // Order matters: loading hides everything, and a failure shows its own text rather
            // than the empty message.
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            loadFailed -> Text(
                "No se pudieron cargar los permisos",
                color = Abior.textMuted,
                fontSize = 14.sp,
                modifier = Modifier.padding(20.dp),
            )
            gafetes.isEmpty() -> Text(
                "Ningún gafete tiene permisos sobre este objeto",
                color = Abior.textMuted,
                fontSize = 14.sp,
                modifier = Modifier.padding(20.dp),
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Ids are unique after distinctBy, as LazyColumn keys require.
                items(gafetes, key = { it.id }) { GafetePermisosRow(it) }
            }
        }
    }
}

/**
 * One gafete per row: an initials avatar, the name, a role line and the levels of its matching
 * permissions.
 */
@Composable
private fun GafetePermisosRow(gafete: GafeteInfo) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Agents get the success colour; everyone else gets the primary accent.
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape)
                .background(if (gafete.isAgente) Abior.accentSuccess else Abior.accentPrimary),
            contentAlignment = Alignment.Center,
        ) {
            Text(gafete.userInitials, color = Abior.bgPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(gafete.userName, color = Abior.textPrimary, fontSize = 15.sp)
            // Joins only the parts that apply. For example, rol admin on an inactive agent gives
            // "admin · agente · inactivo"; with none of them the line is empty.
            Text(
                listOfNotNull(gafete.rol, "agente".takeIf { gafete.isAgente }, "inactivo".takeUnless { gafete.activo })
                    .joinToString(" · "),
                color = Abior.textMuted,
                fontSize = 12.sp,
            )
        }
        // Each matching permission's nivel, comma-separated, in request order.
        Text(gafete.permisos.joinToString(", ") { it.nivel }, color = Abior.accentPrimary, fontSize = 13.sp)
    }
}

/**
 * Throws IllegalStateException on a null body, so callers inside runCatching fail the whole load.
 */
private fun <T> T?.orFail(): T = this ?: error("Respuesta sin cuerpo")
