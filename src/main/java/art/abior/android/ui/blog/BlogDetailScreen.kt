/*
 * Shows one blog's detail page. It loads the blog and its articles off the main thread, then draws
 * a colored header, a row of action buttons and the articles grouped by status. BlogDetailScreen
 * keeps blog, articulos and loading in remembered state, which a LaunchedEffect keyed on blogId
 * and refreshKey fills in. ArticulosSection draws each status group as a list of clickable cards.
 * Navigation is left to the caller through callbacks that receive the blog or article id.
 */
package art.abior.android.ui.blog

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.BlogDto
import art.abior.android.ui.shared.AbiorTopBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Any change to refreshKey re-runs the load, and any value above 0 also makes the article request
 * bypass the cache. Passing null for onOpenAnaliticas hides the analytics button.
 */
@Composable
fun BlogDetailScreen(
    blogId: String,
    refreshKey: Int = 0,
    onBack: () -> Unit,
    onCreateArticulo: (String) -> Unit,
    onArticuloClick: (String) -> Unit,
    onOpenAnaliticas: ((String) -> Unit)? = null,
) {
    // Stays null until a blog response succeeds, and while it is null the whole content area is
    // replaced by the spinner.
    var blog by remember { mutableStateOf<BlogDto?>(null) }
    // Replaced only by a successful articles response, and a null results list becomes an empty
    // list.
    var articulos by remember { mutableStateOf<List<ArticuloDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner before the effect has run.
    var loading by remember { mutableStateOf(true) }

    // Routes the system back gesture to the caller instead of the default back handling.
    BackHandler { onBack() }

    // Re-fetch when blogId or refreshKey changes.
    LaunchedEffect(blogId, refreshKey) {
        // Set again on every reload, so a refresh hides the loaded page behind the spinner until
        // both requests finish.
        loading = true
        // Only IOException is caught; for any other exception the finally block still clears
        // loading before it propagates.
        try {
            // A positive refreshKey requests the articles with "no-cache".
            val cacheControl = if (refreshKey > 0) "no-cache" else null
            // The blog request finishes before the articles request starts, because the two run
            // one after the other. A non-successful response leaves the previous blog value in
            // place.
            val res = withContext(Dispatchers.IO) { fetchBlog(blogId) }
            if (res.isSuccessful) blog = res.body()
            // cacheControl goes only to the articles request; the blog request above never gets
            // it.
            val resA = withContext(Dispatchers.IO) {
                ApiClient.api.fetchArticulos(blogId, cacheControl = cacheControl)
            }
            // On a non-successful response the previously shown list is kept.
            if (resA.isSuccessful) articulos = resA.body()?.results.orEmpty()
        } catch (e: IOException) {
            // A network error keeps the values already held and ends the load.
        } finally { loading = false }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        AbiorTopBar {
            // Falls back to "Blog" while nothing has loaded yet.
            Text(blog?.alias ?: "Blog", fontWeight = FontWeight.SemiBold)
        }

        // Copied to a local val because the delegated state property cannot be smart-cast to
        // non-null.
        val b = blog
        if (loading || b == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returns from the outer Column lambda, so nothing below is composed while loading or
            // without a blog.
            return@Column
        }

        // Remembered per themeColor value, so the string is parsed again only when it changes.
        // parseColor throws on strings it cannot read, such as "abc", and runCatching turns that
        // into the fixed fallback color.
        val themeColor = remember(b.themeColor) {
            runCatching { Color(android.graphics.Color.parseColor(b.themeColor)) }
                .getOrElse { Color(0xFF3B82F6) }
        }

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
        ) {
            // ── Header band ──────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(themeColor)
                    .padding(16.dp)
            ) {
                Column {
                    Text(
                        b.alias,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // The description line is left out when it is blank or whitespace-only.
                    if (b.descBreve.isNotBlank()) {
                        Text(
                            b.descBreve,
                            color = Color.White.copy(alpha = 0.9f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // These counts come from the blog itself, not from the fetched list, so they
                    // can differ from the section totals below.
                    Text(
                        "${b.articulosCount} articulos · ${b.suscripcionesCount} suscriptores",
                        color = Color.White.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }

            // ── Action buttons row ───────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives this button whatever width the outlined buttons leave free.
                Button(
                    onClick = { onCreateArticulo(blogId) },
                    modifier = Modifier.weight(1f),
                ) { Text("+ Crear articulo") }
                OutlinedButton(onClick = { }) {
                    Text("Publica (web)")
                }
                // Shown only when the caller supplied an analytics callback.
                if (onOpenAnaliticas != null) {
                    OutlinedButton(onClick = { onOpenAnaliticas(blogId) }) {
                        Text("📊 Analíticas")
                    }
                }
            }

            // ── Articulos sections ──────────────────────────────────────────
            val pub = articulos.filter { it.status == "publicado" }
            // Articles whose status is none of the three exact strings appear in no section.
            val brd = articulos.filter { it.status == "borrador" }
            val arc = articulos.filter { it.status == "archivado" }
            // Publicados is always shown, with placeholder text when it is empty. The other two
            // sections are shown only when they have items, and archived cards are drawn faded.
            ArticulosSection(title = "Publicados (${pub.size})", items = pub, onArticuloClick = onArticuloClick)
            if (brd.isNotEmpty()) ArticulosSection(title = "Borradores (${brd.size})", items = brd, onArticuloClick = onArticuloClick)
            if (arc.isNotEmpty()) ArticulosSection(title = "Archivados (${arc.size})", items = arc, onArticuloClick = onArticuloClick, faded = true)

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Draws a section title, then either a placeholder line or one card per item. faded lowers the
 * card elevation from 1dp to 0dp.
 */
@Composable
private fun ArticulosSection(
    title: String,
    items: List<ArticuloDto>,
    onArticuloClick: (String) -> Unit,
    faded: Boolean = false,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(Modifier.height(8.dp))
        // As the caller uses it, only the Publicados section can reach this branch.
        if (items.isEmpty()) {
            Text(
                "Sin articulos en esta seccion.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Each card passes its own article id to onArticuloClick when tapped.
            items.forEach { a ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable { onArticuloClick(a.id) },
                    elevation = CardDefaults.cardElevation(defaultElevation = if (faded) 0.dp else 1.dp),
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Description, contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(8.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            // ifEmpty replaces only an empty title, so a title made of spaces is
                            // shown as it is.
                            Text(a.title.ifEmpty { "(sin titulo)" }, fontWeight = FontWeight.Medium)
                            // The excerpt is cut to a single line.
                            if (a.excerpt.isNotBlank()) {
                                Text(
                                    a.excerpt,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                    maxLines = 1,
                                )
                            }
                            // For example, values 5, 120 and 3 render as "5 min · 120 views · 3
                            // comentarios".
                            Text(
                                "${a.readingTimeMin} min · ${a.viewsCount} views · ${a.comentariosCount} comentarios",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
