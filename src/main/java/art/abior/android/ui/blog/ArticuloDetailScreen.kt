/*
 * Shows one blog article by id. A keyed effect fetches the article and its approved comments off
 * the main thread. The screen then draws the header, the article HTML in a WebView, three reaction
 * chips, a comment box and the comment list. ArticuloDetailScreen owns all screen state in Compose
 * state holders, and the reaction and comment actions run in its coroutine scope and are given
 * those holders directly. Login status from TokenStore gates the comment box, and AuthPromptDialog
 * appears when a signed-out user tries to write.
 */
package art.abior.android.ui.blog

import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.AuthPromptDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onEdit receives the article id followed by its blog value. The login and register callbacks
 * default to no-ops, so callers that never show the auth dialog actions can omit them.
 */
@Composable
fun ArticuloDetailScreen(
    articuloId: String,
    onBack: () -> Unit,
    onEdit: (String, String) -> Unit,
    onRequestLogin: () -> Unit = {},
    onRequestRegister: () -> Unit = {},
) {
    val context = LocalContext.current
    // remember keeps a single TokenStore across recompositions instead of building a new one each
    // time.
    val tokenStore = remember { TokenStore(context) }
    val isLoggedFlow = tokenStore.isLoggedIn
    // Until the flow emits, initial = true treats the user as signed in. The comment box therefore
    // starts editable and turns read-only only once a signed-out value arrives.
    val isLogged by isLoggedFlow.collectAsState(initial = true)

    var articulo by remember { mutableStateOf<ArticuloDto?>(null) }
    // The holder is kept next to the delegated var because the send action receives the holder
    // itself rather than a copied list.
    val comentariosState = remember { mutableStateOf<List<ComentarioBlogDto>>(emptyList()) }
    var comentarios by comentariosState
    val reaccionesCountState = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var reaccionesCount by reaccionesCountState
    var loading by remember { mutableStateOf(true) }
    // Keyed on articuloId and saveable, so a half-written comment survives rotation but starts
    // empty when a different article id is shown.
    val nuevoComentarioState = rememberSaveable(articuloId) { mutableStateOf("") }
    var nuevoComentario by nuevoComentarioState
    val sendingState = remember { mutableStateOf(false) }
    var sending by sendingState
    val showAuthDialogState = remember { mutableStateOf(false) }
    var showAuthDialog by showAuthDialogState
    val scope = rememberCoroutineScope()

    BackHandler(onBack = onBack)

    // Requests only comments in state "aprobado" and sends a no-cache header. A non-successful
    // reply leaves the current list untouched, and a successful reply with a null body empties it.
    // Exceptions are not caught here and propagate to the caller.
    suspend fun reloadComentarios() {
        val c = withContext(Dispatchers.IO) {
            ApiClient.api.getComentariosBlog(
                articulo = articuloId,
                estado = "aprobado",
                cacheControl = "no-cache",
            )
        }
        if (c.isSuccessful) comentarios = c.body()?.results ?: emptyList()
    }

    // Restarts whenever articuloId changes and cancels the previous load. Comments are fetched
    // even when the article reply is unsuccessful. Any exception is swallowed and finally always
    // clears loading, so a failed article fetch leaves articulo null and keeps the spinner branch
    // below on screen.
    LaunchedEffect(articuloId) {
        loading = true
        try {
            val a = withContext(Dispatchers.IO) {
                ApiClient.api.getArticulo(articuloId)
            }
            if (a.isSuccessful) {
                articulo = a.body()
                // Counts come from the same response, keyed by reaction type, for example {"like":
                // 3, "insight": 1}.
                reaccionesCount = a.body()?.reaccionesCount ?: emptyMap()
            }
            reloadComentarios()
        } catch (_: Exception) {
        } finally {
            loading = false
        }
    }

    // Copied into a local val so the null check below smart-casts to non-null. A delegated
    // property cannot be smart-cast.
    val a = articulo
    Column(modifier = Modifier.fillMaxSize()) {
        AbiorTopBar {
            // Falls back to "Articulo" while the article is null or its title is blank.
            Text(
                a?.title?.takeIf { it.isNotBlank() } ?: "Articulo",
                fontWeight = FontWeight.SemiBold,
            )
        }

        // The spinner shows while loading, and also after loading if articulo is still null.
        if (loading || a == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                Text(a.title, style = MaterialTheme.typography.headlineMedium,
                     fontWeight = FontWeight.Bold)
                if (a.subtitle.isNotBlank()) {
                    Text(a.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant,
                         style = MaterialTheme.typography.titleMedium)
                }
                Row(modifier = Modifier.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Shows empty text when there is no author name, which keeps the row layout
                    // the same.
                    Text(a.createdByName ?: "", style = MaterialTheme.typography.labelMedium,
                         fontWeight = FontWeight.Medium)
                    Spacer(Modifier.width(8.dp))
                    Text("${a.readingTimeMin} min · ${a.viewsCount} views",
                         color = MaterialTheme.colorScheme.onSurfaceVariant,
                         style = MaterialTheme.typography.labelSmall)
                    // weight takes the remaining row width and pushes the edit button to the far
                    // end.
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { onEdit(a.id, a.blog) }) {
                        Icon(Icons.Filled.Edit, contentDescription = null)
                    }
                }
                // The minimum height keeps at least 200dp reserved even for short or placeholder
                // content.
                ArticuloHtmlRenderer(
                    html = a.contenidoHtml,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 200.dp),
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    // A missing key shows 0. The toggle gets the counts holder rather than the map
                    // value, so it works on the live state instead of a snapshot captured at
                    // composition.
                    ReaccionChip("like", Icons.Outlined.ThumbUp, reaccionesCount["like"] ?: 0) {
                        scope.launch {
                            ToggleLike(articuloId, reaccionesCountState)
                        }
                    }
                    ReaccionChip("aplauso", Icons.Outlined.AutoAwesome, reaccionesCount["aplauso"] ?: 0) {
                        scope.launch {
                            ToggleAplauso(articuloId, reaccionesCountState)
                        }
                    }
                    ReaccionChip("insight", Icons.Outlined.Lightbulb, reaccionesCount["insight"] ?: 0) {
                        scope.launch {
                            ToggleInsight(articuloId, reaccionesCountState)
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))
                Text("Comentar", style = MaterialTheme.typography.titleSmall,
                     fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // Signed out, the field is read-only, and any attempted edit opens the auth dialog
                // instead of changing the text. The send button is disabled while sending. Signed
                // in, it needs non-blank text, so "  " disables it. Signed out, it stays enabled
                // so a tap can open the dialog.
                OutlinedTextField(
                    value = nuevoComentario,
                    onValueChange = { if (isLogged) nuevoComentario = it else showAuthDialog = true },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                    readOnly = !isLogged,
                    placeholder = { Text(if (isLogged) "Comparte tu opinion..." else "Inicia sesion para comentar...") },
                    trailingIcon = {
                        IconButton(
                            onClick = {
                                if (!isLogged) { showAuthDialog = true; return@IconButton }
                                if (nuevoComentario.isBlank()) return@IconButton
                                scope.launch {
                                    // Receives the context and the holders for the sending flag,
                                    // the draft, the comment list and the dialog flag. All of
                                    // these outlive this click handler.
                                    EnviarComentario(context, sendingState, articuloId, nuevoComentarioState, comentariosState, showAuthDialogState)
                                }
                            },
                            enabled = !sending && (isLogged && nuevoComentario.isNotBlank() || !isLogged),
                        ) {
                            // A small spinner replaces the send icon while sending is true.
                            if (sending) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            } else {
                                Icon(Icons.Filled.Send, contentDescription = "Enviar comentario",
                                     tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    },
                    interactionSource = remember { MutableInteractionSource() },
                )

                Spacer(Modifier.height(24.dp))
                // The count reflects whatever list was last loaded or assigned.
                Text("Comentarios (${comentarios.size})",
                     fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                if (comentarios.isEmpty()) {
                    Text("Aun no hay comentarios.",
                         color = MaterialTheme.colorScheme.onSurfaceVariant,
                         style = MaterialTheme.typography.bodySmall)
                } else {
                    // A plain loop inside the scrolling column composes every comment at once,
                    // rather than lazily.
                    for (c in comentarios) {
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            ),
                            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text(c.autorNombreDisplay, style = MaterialTheme.typography.bodySmall,
                                     fontWeight = FontWeight.SemiBold)
                                Text(c.contenido, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(32.dp))
            }
        }
    }

    // Placed after the Column so it is composed over the screen. Its visibility follows
    // showAuthDialog, and dismissing it resets the flag.
    AuthPromptDialog(
        visible = showAuthDialog,
        onDismiss = { showAuthDialog = false },
        mensaje = "Inicia sesion para comentar",
        submensaje = "Tu cuenta Pleamar es necesaria para participar en la conversacion.",
        onLogin = onRequestLogin,
        onRegister = onRequestRegister,
    )
}

/**
 * Sends the article id and reaction type to the toggle endpoint. onResult is called only on a
 * successful reply, with delta 1 when the returned state is "added" and -1 otherwise. A missing
 * body or missing state therefore counts as -1. A non-successful reply or any exception calls
 * nothing.
 */
internal suspend fun toggleReaccion(
    articuloId: String,
    tipo: String,
    onResult: (String, Int) -> Unit, // (tipo, delta)
) {
    try {
        val res = withContext(Dispatchers.IO) {
            ApiClient.api.toggleReaccionBlog(mapOf("articulo" to articuloId, "tipo" to tipo))
        }
        if (res.isSuccessful) {
            val state = res.body()?.state ?: ""
            onResult(tipo, if (state == "added") 1 else -1)
        }
    } catch (_: Exception) {
    }
}

/**
 * The chip label shows only the count, and the icon has no content description.
 */
@Composable
private fun ReaccionChip(tipo: String, icon: ImageVector, count: Int, onClick: () -> Unit) {
    AssistChip(
        onClick = onClick,
        label = { Text(count.toString()) },
        leadingIcon = { Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp)) },
    )
}

/**
 * Renders article HTML in a WebView embedded through AndroidView.
 */
@Composable
private fun ArticuloHtmlRenderer(html: String, modifier: Modifier = Modifier) {
    // factory builds the WebView once for this composable instance. update runs on the first
    // composition and again on later recompositions, and each time it reloads the full document.
    // That document is the body HTML, or an italic placeholder paragraph when it is blank, wrapped
    // in a page with a device-width viewport and embedded CSS. The CSS caps images and iframes to
    // the width, styles code, quotes and tables, and switches text and border colours under a dark
    // colour-scheme media query. loadDataWithBaseURL resolves relative image and link URLs against
    // its base URL and passes null as the history URL.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                // With JavaScript off, script in article content does not run, while images still
                // load automatically.
                settings.javaScriptEnabled = false
                settings.loadsImagesAutomatically = true
                settings.defaultTextEncodingName = "utf-8"
                setBackgroundColor(0) // transparent
                // The surrounding verticalScroll column provides scrolling, so the WebView's own
                // scrollbar is hidden.
                isVerticalScrollBarEnabled = false
            }
        },
        modifier = modifier,
        update = { wv ->
            val styled = """
                <html><head>
                  <meta name="viewport" content="width=device-width, initial-scale=1">
                  <style>
                    body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,Helvetica,Arial,sans-serif;
                         font-size:16px;line-height:1.6;color:#0f172a;padding:0;margin:0}
                    h1,h2,h3,h4{font-weight:700;line-height:1.3;margin:18px 0 10px}
                    h1{font-size:24px}h2{font-size:20px}h3{font-size:18px}
                    p{margin:8px 0}img{max-width:100%;height:auto;border-radius:8px}
                    iframe{max-width:100%;border:0;border-radius:8px;margin:8px 0}
                    pre{background:#1f2937;color:#f9fafb;padding:12px;border-radius:8px;overflow:auto}
                    code{font-family:monospace;background:#f3f4f6;padding:2px 4px;border-radius:4px}
                    blockquote{border-left:3px solid #3b82f6;padding-left:12px;color:#475569;margin:12px 0}
                    table{border-collapse:collapse;width:100%}td,th{border:1px solid #e2e8f0;padding:6px}
                    @media (prefers-color-scheme: dark){
                      body{color:#e2e8f0;background:transparent}
                      code{background:#1f2937;color:#e2e8f0}
                      table td,table th{border-color:#334155}
                    }
                  </style>
                </head><body>${html.ifBlank { "<p><em>(sin contenido)</em></p>" }}</body></html>
            """.trimIndent()
            wv.loadDataWithBaseURL("https://pleamar.example/", styled, "text/html", "utf-8", null)
        },
    )
}
