/*
 * Fetches error records from the desar errores endpoint and shows them either as a full screen
 * with a create button or as a block placed inside another layout. Both public composables turn
 * whichever context id ranks first into one query string. They run the request on the IO
 * dispatcher inside a LaunchedEffect keyed on that string and keep the loading flag, failure flag
 * and list in local Compose state. Each successful body is read as a map whose "results" entry is
 * a list of maps, and ErrorRow draws each map, colouring it through severidadColor and
 * estadoColor. Only the full screen also reloads when LocalRefreshKey changes.
 */
package art.abior.android.ui.desar.errores

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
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

import art.abior.android.BuildConfig
import art.abior.android.ui.shared.LocalRefreshKey
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full-screen list. Here artefacto outranks arver, which outranks emprendimiento; plan and
 * estacion come last and filter by a generic content type model plus object id rather than by a
 * named field.
 */
@Composable
fun ErrorListScreen(
    modifier: Modifier = Modifier,
    emprendimientoId: String? = null,
    artefactoId: String? = null,
    arverId: String? = null,
    planId: String? = null,
    estacionId: String? = null,
    onCreate: () -> Unit = {},
    onItemClick: (String) -> Unit = {},
) {
    // The list holds raw JSON-like maps, so every field is read with a safe cast at the point of
    // use.
    var errors by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the "Sin errores" message
    // before any request has run.
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf(false) }
    // Only the first non-null id becomes the filter
    val queryParams = remember(emprendimientoId, artefactoId, arverId, planId, estacionId) {
        // Example: planId "7" with artefactoId, arverId and emprendimientoId null yields
        // "content_type__model=plan&object_id=7". With every id null the string is empty.
        buildList {
            when {
                artefactoId != null -> add("artefacto=$artefactoId")
                arverId != null -> add("arver=$arverId")
                emprendimientoId != null -> add("emprendimiento=$emprendimientoId")
                planId != null -> {
                    add("content_type__model=plan")
                    add("object_id=$planId")
                }
                estacionId != null -> {
                    add("content_type__model=estacion")
                    add("object_id=$estacionId")
                }
            }
        }.joinToString("&")
    }

    // Keyed on the joined string, not on the ids. A change to an id that is outranked by another
    // one does not restart the fetch. A record stored through MainScreen's create forms reloads it.
    LaunchedEffect(queryParams, LocalRefreshKey.current) {
        // Both flags are reset before each request. Because isLoading is tested first below, a
        // list from an earlier query is hidden while the new one loads.
        isLoading = true
        loadError = false
        try {
            // An empty query means no context id was given, so the unfiltered endpoint is
            // requested.
            val url = if (queryParams.isBlank()) "${BuildConfig.API_BASE_URL}/api/desar/errores/" else "${BuildConfig.API_BASE_URL}/api/desar/errores/?$queryParams"
            val resp = withContext(Dispatchers.IO) { fetchResponse(url) }
            if (resp.isSuccessful) {
                val data = resp.body() as? Map<String, Any?>
                @Suppress("UNCHECKED_CAST")
                val results = data?.get("results") as? List<Map<String, Any?>>
                // A non-2xx response skips this assignment, so the previous list stays on screen.
                // A thrown exception shows an error message instead.
                errors = results ?: emptyList()
            }
        } catch (e: CancellationException) {
            // Rethrown so that a run cancelled by a key change or by leaving composition is not
            // shown as a load failure. The isLoading reset below is then skipped, and the next run
            // sets the flags itself.
            throw e
        } catch (_: Exception) {
            loadError = true
        }
        // Reached after success, after a non-2xx response and after a caught exception alike.
        isLoading = false
    }

    Box(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentAlignment = Alignment.TopStart,
    ) {
        // Order decides precedence: spinner, then failure text, then empty text, then the rows.
        when {
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            loadError -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No se pudieron cargar los errores.", color = Abior.textMuted, fontSize = 14.sp)
            }
            // Also covers a first response that was not 2xx, since the list never left its initial
            // empty value.
            errors.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Sin errores en este contexto.", color = Abior.textMuted, fontSize = 14.sp)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // An entry without a string "id" still calls onItemClick, with an empty string.
                items(errors) { e ->
                    ErrorRow(e, onClick = { onItemClick(e["id"] as? String ?: "") })
                }
            }
        }

        // Composed after the content, so it is drawn above the list and pinned to the bottom-end
        // corner of the Box.
        FloatingActionButton(
            onClick = onCreate,
            containerColor = Abior.accentPrimary,
            modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp),
        ) {
            Icon(Icons.Outlined.Add, contentDescription = "Crear error", tint = Abior.bgPrimary)
        }
    }
}

/**
 * Inline variant with three extra origin ids ranked ahead of the rest. A plan here filters through
 * origen_plan, not through the content type pair the full screen uses.
 */
@Composable
fun ErrorListInline(
    modifier: Modifier = Modifier,
    emprendimientoId: String? = null,
    artefactoId: String? = null,
    arverId: String? = null,
    planId: String? = null,
    quehacerId: String? = null,
    pasoId: String? = null,
    estacionId: String? = null,
    onItemClick: (String) -> Unit = {},
) {
    var errors by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf(false) }
    // Only the first non-null id becomes the filter
    val queryParams = remember(emprendimientoId, artefactoId, arverId, planId, quehacerId, pasoId, estacionId) {
        buildList {
            when {
                // Example: pasoId "p1" and planId "9" together yield only "origen_paso=p1",
                // because the when stops at the first match.
                pasoId != null -> add("origen_paso=$pasoId")
                quehacerId != null -> add("origen_quehacer=$quehacerId")
                planId != null -> add("origen_plan=$planId")
                artefactoId != null -> add("artefacto=$artefactoId")
                arverId != null -> add("arver=$arverId")
                emprendimientoId != null -> add("emprendimiento=$emprendimientoId")
                estacionId != null -> {
                    add("content_type__model=estacion")
                    add("object_id=$estacionId")
                }
            }
        }.joinToString("&")
    }

    // Keyed only on the query string, so records created elsewhere appear only when the ids change
    // or the block re-enters composition.
    LaunchedEffect(queryParams) {
        isLoading = true
        loadError = false
        try {
            val url = if (queryParams.isBlank()) "${BuildConfig.API_BASE_URL}/api/desar/errores/" else "${BuildConfig.API_BASE_URL}/api/desar/errores/?$queryParams"
            val resp = withContext(Dispatchers.IO) { fetchResponse(url) }
            if (resp.isSuccessful) {
                val data = resp.body() as? Map<String, Any?>
                @Suppress("UNCHECKED_CAST")
                val results = data?.get("results") as? List<Map<String, Any?>>
                errors = results ?: emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            loadError = true
        }
        isLoading = false
    }

    Column(modifier = modifier.fillMaxWidth()) {
        when {
            isLoading -> Box(
                Modifier.fillMaxWidth().padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(Modifier.size(24.dp), color = Abior.accentPrimary, strokeWidth = 2.dp)
            }
            loadError -> Box(
                Modifier.fillMaxWidth().padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("No se pudieron cargar los errores.", color = Abior.textMuted, fontSize = 13.sp)
            }
            errors.isEmpty() -> Box(
                Modifier.fillMaxWidth().padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Sin errores en este contexto.", color = Abior.textMuted, fontSize = 13.sp)
            }
            else -> {
                // Every row is composed at once inside the Column, not lazily, so the whole list
                // is laid out even when it is long.
                for (e in errors) {
                    ErrorRow(
                        e,
                        onClick = remember(e, onItemClick) { {
                            val id = e["id"] as? String
                            if (id != null) onItemClick(id)
                        } },
                    )
                }
            }
        }
    }
}

@Composable
private fun ErrorRow(e: Map<String, Any?>, onClick: () -> Unit) {
    // Missing or non-string fields fall back to defaults: a dash for the alias, blank texts,
    // "medio" severity and "identificado" state.
    val alias = e["alias"] as? String ?: "—"
    val descBreve = e["desc_breve"] as? String ?: ""
    val categoria = e["categoria"] as? String ?: ""
    val severidad = e["severidad"] as? String ?: "medio"
    val estado = e["estado"] as? String ?: "identificado"
    // Read as Number before toInt so integer and floating JSON values both work, for example 3.0
    // becomes 3. A missing count gives 0, which hides the label.
    val solucionesCount = (e["soluciones_count"] as? Number)?.toInt() ?: 0

    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgSurface,
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Warning, null, Modifier.size(18.dp), tint = severidadColor(severidad))
            Spacer(Modifier.width(10.dp))
            // Weight 1 lets the text column take the width left over after the icon, keeping the
            // state badge at the end.
            Column(Modifier.weight(1f)) {
                Text(alias, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                if (descBreve.isNotBlank()) {
                    Text(descBreve, color = Abior.textMuted, fontSize = 11.sp, maxLines = 1)
                }
                Row {
                    Text(categoria, color = Abior.textMuted, fontSize = 10.sp)
                    Spacer(Modifier.width(6.dp))
                    Text("·", color = Abior.textMuted, fontSize = 10.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(severidad, color = severidadColor(severidad), fontSize = 10.sp, fontWeight = FontWeight.Medium)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(estadoColor(estado).copy(alpha = 0.15f))
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                ) {
                    // Underscores become spaces for display: "en_monitoreo" shows as "en
                    // monitoreo".
                    Text(estado.replace('_', ' '), color = estadoColor(estado), fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
                }
                if (solucionesCount > 0) {
                    Text("$solucionesCount soluc.", color = Abior.textMuted, fontSize = 9.sp)
                }
            }
        }
    }
}

/**
 * Any unlisted severity gets the same colour as "bajo".
 */
private fun severidadColor(s: String): Color = when (s) {
    "bajo" -> Color(0xFF9E9E9E)
    "medio" -> Color(0xFFFFC107)
    "alto" -> Color(0xFFFF9800)
    "critico" -> Color(0xFFE53935)
    else -> Color(0xFF9E9E9E)
}

/**
 * Any unlisted state falls through to the else colour.
 */
private fun estadoColor(s: String): Color = when (s) {
    "identificado" -> Color(0xFFFF9800)
    "en_monitoreo" -> Color(0xFF9C27B0)
    "solucionado" -> Color(0xFF4CAF50)
    "en_analisis" -> Color(0xFF2196F3)
    else -> Color(0xFF9E9E9E)
}
