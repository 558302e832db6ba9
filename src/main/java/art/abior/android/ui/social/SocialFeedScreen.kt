/*
 * Renders the social feed as a three-column lazy grid, with polls that can be voted on in place.
 * SocialFeedScreen loads page 1 of publications through ApiClient on the IO dispatcher. It reloads
 * whenever refreshKey changes or AppRealtimeEvents emits a created-publication event, which it
 * counts in a local integer state used as an effect key. Each post goes to one of three cells:
 * articles and polls fill a row, and other posts take one square cell. EncuestaFeedCell keeps its
 * own copy of its poll and passes three mutable states to voteEncuesta, which sends the new option
 * set and replaces that copy with the server's reply.
 */
package art.abior.android.ui.social

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.EncuestaOpcionDto
import art.abior.android.data.model.PublicacionDto
import art.abior.android.data.model.PublicacionEncuestaDto
import art.abior.android.data.realtime.FeedPublicacionCreatedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.RemoveRedEye
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.data.model.ArticuloFeedSnippet
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/** Registra el voto de la opcion `op` enviando `{"opcion_ids":[...]}` con el
 *  conjunto completo de opciones. En single vota solo esa opcion; en multi
 *  re-votar una opcion ya elegida la quita del set, salvo que fuera la unica
 *  (entonces se reenvia el set actual). */
private suspend fun voteEncuesta(
    op: EncuestaOpcionDto,
    errorState: androidx.compose.runtime.MutableState<String?>,
    votingState: androidx.compose.runtime.MutableState<Boolean>,
    encuestaState: androidx.compose.runtime.MutableState<PublicacionEncuestaDto>,
    publicacionId: String,
) {
    // Clearing the previous error first means any message shown under the poll belongs to the
    // latest attempt. Setting the voting flag disables the option rows in EncuestaFeedCell until
    // the finally block resets it.
    errorState.value = null
    votingState.value = true
    try {
        // The full chosen set is sent, never a delta. A single-choice poll always sends [op]. In a
        // multi-choice poll with miVoto [a,b], tapping a sends [b]. With miVoto [a], tapping a
        // filters to an empty list, so ifEmpty falls back to [a] and the same set is resent.
        // Tapping c with miVoto [a] sends [a,c].
        val nuevos = when {
            !encuestaState.value.allowMultiple -> listOf(op.id)
            encuestaState.value.miVoto.contains(op.id) -> encuestaState.value.miVoto.filterNot { it == op.id }
                .ifEmpty { encuestaState.value.miVoto }
            else -> encuestaState.value.miVoto + op.id
        }
        // The request runs on the IO dispatcher. The state writes that follow happen back in the
        // caller's context, which for votar is the cell's composition scope.
        val resp = withContext(Dispatchers.IO) {
            ApiClient.api.votarEncuesta(publicacionId, mapOf("opcion_ids" to nuevos))
        }
        // Only a successful response with a body replaces the local poll, so percentages, counts
        // and miVoto then come from the server. A successful response with an empty body leaves
        // the poll as it was and shows no error.
        if (resp.isSuccessful) {
            resp.body()?.let { encuestaState.value = it }
        } else {
            // A non-2xx response keeps the previous poll and shows the HTTP status code inside the
            // message.
            errorState.value = "Error al votar (${resp.code()})."
        }
    } catch (e: Exception) {
        // Network and conversion failures land here. When the exception carries no message, a
        // fixed fallback text is shown instead.
        errorState.value = "Error: ${e.message ?: "no se pudo votar"}"
    } finally {
        // Because this sits in finally, the option rows are re-enabled whatever the outcome,
        // success, error code or exception.
        votingState.value = false
    }
}

/** Cada evento WS "publicacion creada" suma uno al contador de eventos
 *  recibidos. */
private fun countWsBump(wsBumps: androidx.compose.runtime.MutableIntState, event: FeedPublicacionCreatedEvent) {
    wsBumps.intValue += 1
}

/**
 * Always asks for page 1, and the screen only reads its results list. Posts beyond the first page
 * therefore never reach the grid.
 */
private suspend fun fetchPublicaciones(): retrofit2.Response<art.abior.android.data.model.PaginatedResponse<PublicacionDto>> =
    ApiClient.api.getPublicaciones(1)

/**
 * Builds the click handler for an article cell and passes the article's id to onArticuloClick. The
 * !! depends on the caller using it only when articuloData is non-null, which the article branch
 * of SocialFeedScreen guarantees by checking it first.
 */
private fun articuloClickAction(onArticuloClick: (String) -> Unit, pub: PublicacionDto): () -> Unit =
    { onArticuloClick(pub.articuloData!!.id) }

private fun <T> itemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }
private fun <T> itemSpan(
    span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, T) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    items: List<T>,
): androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.(Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan =
    { index -> span(this, items[index]) }
private fun <T> itemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { index -> contentType(items[index]) }

// Feed social en grid de 3 columnas. Recarga al cambiar `refreshKey` o al
// llegar `feed.publicacion.created` por el socket realtime.

@Composable
fun SocialFeedScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onArticuloClick: (slug: String) -> Unit = {},
    onCreateClick: () -> Unit = {},
    refreshKey: Int = 0,
) {
    // Starts true, so the first composition shows the spinner rather than the empty-feed message
    // before the first load has finished.
    var isLoading by remember { mutableStateOf(true) }
    // Holds the last list set by a successful response. Exceptions during a load do not clear it.
    var publicaciones by remember { mutableStateOf<List<PublicacionDto>>(emptyList()) }

    // Bump interno para recargar el feed cuando llega
    // `feed.publicacion.created` por el socket realtime. El LaunchedEffect
    // de carga recarga si cambia este contador o `refreshKey`.
    var wsBumps by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the collector starts once and is cancelled only when the screen leaves
    // composition. It does not restart on reloads.
    LaunchedEffect(Unit) {
        // Escucha solo `feed.publicacion.created`.
        AppRealtimeEvents.feedPublicacionCreated.collectLatest {
            // The counter's value means nothing beyond changing. Each change of a key of the load
            // effect cancels a load still in flight and starts a new one, so a burst of events
            // ends with a single completed fetch.
            wsBumps++
        }
    }

    // Recarga el feed al montarse, al cambiar `refreshKey` o al llegar un
    // evento `feed.publicacion.created` por el socket realtime.
    LaunchedEffect(refreshKey, wsBumps) {
        // While this is true the grid shows only the header and the spinner. The current posts are
        // therefore hidden during every reload, including reloads triggered by realtime events.
        isLoading = true
        try {
            // The fetch runs on the IO dispatcher. The assignments to publicaciones and isLoading
            // happen back in the effect's context.
            val resp = withContext(Dispatchers.IO) { fetchPublicaciones() }
            if (resp.isSuccessful) {
                // A 2xx response with a null body empties the feed. A non-2xx response keeps the
                // previous list untouched.
                publicaciones = resp.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {
            // Si falla la carga se conserva el feed anterior.
        }
        // Reached after success, a non-2xx response or a caught exception, so the spinner never
        // stays up after a failed load.
        isLoading = false
    }

    // A Box lets the FAB float over the bottom-end corner of the grid instead of taking layout
    // space.
    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // The spans of 1 and 3 used below are counted against these three fixed columns. Changing
        // the column count means changing every GridItemSpan(3) to match.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 80.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Logo header a todo el ancho.
            item(span = { GridItemSpan(3) }) {
                AbiorTopBar(onLogoClick = onLogoClick)
            }

            // Loading wins over the empty state. An empty list during a load shows the spinner,
            // not the empty message.
            if (isLoading) {
                item(span = { GridItemSpan(3) }) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(32.dp),
                            color = Abior.accentPrimary,
                            strokeWidth = 2.dp,
                        )
                    }
                }
            } else if (publicaciones.isEmpty()) {
                // Shown only once a load has finished with no posts: either the server returned
                // none, or the first load failed and the list never left its empty initial value.
                item(span = { GridItemSpan(3) }) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp, horizontal = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(stringResource(R.string.feed_empty_title), color = Abior.textMuted, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(stringResource(R.string.feed_empty_hint), color = Abior.textMuted.copy(alpha = 0.7f), fontSize = 13.sp)
                    }
                }
            } else {
                // Keying by id keeps per-item state attached to its post across reloads, such as
                // each poll cell's remembered copy. Lazy grid keys must be unique, so two posts
                // with the same id in one response are not allowed.
                items(publicaciones, key = { it.id }, span = { item ->
                    // Articulos y encuestas a ancho completo (3 columnas);
                    // los posts sociales ocupan una sola celda.
                    if (item.articuloData == null && item.encuesta == null) {
                        // Mirrors the content branch below. A post with neither an article nor a
                        // poll shares its row with two others. For example, two plain posts
                        // followed by a poll leave the third cell of that row empty, because the
                        // poll needs a full row.
                        GridItemSpan(1)
                    } else {
                        GridItemSpan(3)
                    }
                }) { item ->
                    val articulo = item.articuloData
                    val encuesta = item.encuesta
                    // The article is checked before the poll, so a post carrying both renders as
                    // an article cell and its poll is not shown.
                    if (articulo != null) {
                        ArticuloFeedCell(articulo, articuloClickAction(onArticuloClick, item))
                    } else if (encuesta != null) {
                        // The poll is only the cell's starting value. After the first composition
                        // the cell reads its own state, not this argument.
                        EncuestaFeedCell(item.id, item.autorNombre, item.autorAvatar, item.text, encuesta)
                    } else {
                        PublicacionCell(publicacion = item)
                    }
                }
            }
        }

        // FAB +
        FloatingActionButton(
            onClick = onCreateClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp, bottom = 16.dp),
            shape = CircleShape,
            containerColor = Abior.accentPrimary,
        ) {
            // The "+" label uses the page background colour, so it contrasts with the
            // accent-coloured container.
            Text("+", fontSize = 24.sp, color = Abior.bgPrimary)
        }
    }
}

@Composable
private fun PublicacionCell(publicacion: PublicacionDto) {
    // aspectRatio(1f) makes the cell square, with its side equal to one column: a third of the row
    // width minus the 2dp gaps.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(2.dp))
            .background(Abior.bgElevated),
    ) {
        // isNullOrBlank treats a missing, empty or whitespace-only URL alike and falls back to the
        // text tile.
        if (!publicacion.imagenUrl.isNullOrBlank()) {
            AsyncImage(
                model = publicacion.imagenUrl,
                contentDescription = publicacion.text,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Fallback al texto si no hay imagen
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Abior.accentPrimary.copy(alpha = 0.1f)),
                contentAlignment = Alignment.Center,
            ) {
                // take(60) cuts the text to 60 characters before maxLines = 4 limits how many
                // lines are drawn. A null text leaves the tinted tile blank.
                Text(
                    text = publicacion.text?.take(60) ?: "",
                    color = Abior.textPrimary,
                    fontSize = 11.sp,
                    maxLines = 4,
                    modifier = Modifier.padding(8.dp),
                )
            }
        }

        // Overlay con nombre
        if (!publicacion.autorNombre.isNullOrBlank()) {
            // Declared after the image, so it draws on top along the bottom edge. The 0.6-alpha
            // background keeps the 9sp name readable over photos.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Abior.bgPrimary.copy(alpha = 0.6f))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The avatar and its spacer appear together, so without an avatar the name
                    // starts flush left.
                    if (!publicacion.autorAvatar.isNullOrBlank()) {
                        AsyncImage(
                            model = publicacion.autorAvatar,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp).clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    Text(
                        text = publicacion.autorNombre,
                        color = Abior.textPrimary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                    )
                }
            }
        }

    }
}

// ────────────────────────────────────────────────────────────────────────────
// Celda de encuesta en el feed. Fila completa (GridItemSpan(3)), como los
// articulos. Renderiza la encuesta inline y permite votar; click solo si
// esta abierta y sin voto en curso.
// ────────────────────────────────────────────────────────────────────────────
@Composable
private fun EncuestaFeedCell(
    publicacionId: String,
    autorNombre: String?,
    autorAvatar: String?,
    text: String?,
    encuestaInicial: PublicacionEncuestaDto,
) {
    // This scope belongs to the cell's composition. A vote launched from it is cancelled if the
    // cell leaves composition.
    val scope = rememberCoroutineScope()
    // Estado local de la encuesta para poder actualizarlo al votar.
    val encuestaState = remember(publicacionId) { mutableStateOf(encuestaInicial) }
    var encuesta by encuestaState
    // Kept as MutableState objects, rather than only delegated vars, so voteEncuesta can write
    // them from the coroutine. The vars below read the same objects.
    val votingState = remember { mutableStateOf(false) }
    var voting by votingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Recomputed from the local poll on each recomposition. A server reply that reports the poll
    // as closed therefore disables the rows and reveals results right away.
    val cerrada = encuesta.estaCerrada
    // In a multi-choice poll this stays true once the user has voted, because voteEncuesta never
    // sends an empty set.
    val yaVoto = encuesta.miVoto.isNotEmpty()
    // Habilitado solo si se puede interactuar: abierta y sin voto en curso.
    val puedeVotar = !cerrada && !voting
    // Mostrar resultados (% / votos) solo si ya voto o cerro.
    val revelado = yaVoto || cerrada

    // Returns without launching when the poll is closed or a vote is already in flight. voting is
    // read from its state at the moment of the tap.
    fun votar(op: EncuestaOpcionDto) {
        if (cerrada || voting) return
        scope.launch {
            // The states go in this order: the error text, the voting flag, the local poll state.
            // The poll id comes last.
            voteEncuesta(op, errorState, votingState, encuestaState, publicacionId)
        }
    }

    // Full-width card that matches the article cells, since both span all three columns.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Abior.bgElevated)
            .padding(14.dp),
    ) {
        // Cabecera: autor + sello "Encuesta"
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar and its spacer are skipped together when the URL is blank, so the name
            // column moves to the left edge.
            if (!autorAvatar.isNullOrBlank()) {
                AsyncImage(
                    model = autorAvatar,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            Column {
                if (!autorNombre.isNullOrBlank()) {
                    Text(
                        text = autorNombre,
                        color = Abior.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Outlined.Poll,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Abior.accentPrimary,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Encuesta", color = Abior.accentPrimary, fontSize = 11.sp)
                }
            }
        }

        // The optional post text sits between the header and the question, with its spacer only
        // when there is text.
        if (!text.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = text, color = Abior.textPrimary, fontSize = 13.sp)
        }

        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = encuesta.pregunta,
            color = Abior.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Opciones: barra de % + seleccion propia.
        encuesta.opciones.forEach { opcion ->
            val miVotoOpcion = opcion.id in encuesta.miVoto
            // A row accepts taps only while puedeVotar is true. A tap hands the option to votar,
            // which sends the whole resulting selection.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (miVotoOpcion) Abior.accentPrimary.copy(alpha = 0.12f) else Abior.bgPrimary)
                    .clickable(enabled = puedeVotar) { votar(opcion) },
            ) {
                // Barra de progreso (solo si esta revelado)
                if (revelado) {
                    // matchParentSize sizes the bar to the row, wrapContentWidth(Start) anchors it
                    // at the left, and fillMaxWidth takes porcentaje / 100 of that width. For
                    // example, 40 gives a bar 0.4 of the row wide behind the text.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .wrapContentWidth(Alignment.Start)
                            .fillMaxWidth(opcion.porcentaje / 100f)
                            .background(
                                if (miVotoOpcion) Abior.accentPrimary.copy(alpha = 0.25f)
                                else Abior.borderDefault.copy(alpha = 0.35f),
                            ),
                    )
                }
                // Declared after the bar, so the label and the numbers draw over it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot marks options in miVoto, in addition to the tinted row background
                    // chosen above.
                    if (miVotoOpcion) {
                        Box(
                            modifier = Modifier.size(6.dp).clip(CircleShape).background(Abior.accentPrimary),
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = opcion.text,
                        modifier = Modifier.weight(1f),
                        color = Abior.textPrimary,
                        fontSize = 13.sp,
                    )
                    if (revelado) {
                        // Shows the percentage and the raw count side by side. For example, an
                        // option with 40 percent and 2 votes reads "40% · 2".
                        Text(
                            text = "${opcion.porcentaje}% · ${opcion.votosCount}",
                            color = Abior.textMuted,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }

        // Pie: total de votos + estado (cerrada / vence / multi)
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Singular only for exactly one vote: 1 gives "voto", while 0 and 3 give "votos". The
            // multiple-choice suffix is joined by the if expression after the plural.
            Text(
                text = "${encuesta.totalVotos} voto${if (encuesta.totalVotos == 1) "" else "s"}" +
                    if (encuesta.allowMultiple) " · respuesta multiple" else "",
                color = Abior.textMuted,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f),
            )
            when {
                // A closed poll shows "Cerrada" and skips the expiry text entirely.
                cerrada -> Text("Cerrada", color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
                else -> {
                    val expiresAt = encuesta.expiresAt
                    // Null or blank expiry shows nothing. Otherwise only the first ten characters
                    // of the string are shown.
                    if (!expiresAt.isNullOrBlank()) {
                        Text(
                            "Cierra ${expiresAt.take(10)}",
                            color = Abior.textMuted,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }

        // The message from the last failed vote stays visible until the next tap, because
        // voteEncuesta clears it on entry.
        error?.let {
            Spacer(modifier = Modifier.height(4.dp))
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
        }
    }
}

/**
 * The whole card and the chip both call onClick, so a tap anywhere on the card opens the article.
 */
@Composable
private fun ArticuloFeedCell(articulo: ArticuloFeedSnippet, onClick: () -> Unit) {
    // Articulos publicados a ancho completo (3 columnas).
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Abior.bgElevated)
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        // Eyebrow editorial: chip + nombre del blog origen.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AssistChip(
                onClick = onClick,
                label = {
                    Text(stringResource(R.string.social_feed_blog_chip_label))
                },
                leadingIcon = {
                    Icon(
                        imageVector = androidx.compose.material.icons.Icons.Outlined.Article,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                    )
                },
            )
            // The blog alias and its spacer appear only when the alias is non-blank, so the chip
            // stands alone otherwise.
            if (!articulo.blogAlias.isNullOrBlank()) {
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = articulo.blogAlias,
                    color = Abior.textMuted,
                    fontSize = 11.sp,
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        // Hero image a todo el ancho, 180dp de alto, recorte center-crop.
        if (!articulo.heroImageUrl.isNullOrBlank()) {
            // The 180dp image and its spacer are drawn only when the URL is non-blank, so a
            // missing image leaves no gap.
            AsyncImage(
                model = articulo.heroImageUrl,
                contentDescription = articulo.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // A blank title shows a fixed placeholder, and long titles stop at two lines.
        Text(
            text = articulo.title.ifBlank { "(sin titulo)" },
            color = Abior.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
        )
        // The excerpt and its spacer are skipped when blank. Long excerpts are cut at three lines.
        if (articulo.excerpt.isNotBlank()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = articulo.excerpt,
                color = Abior.textMuted,
                fontSize = 13.sp,
                maxLines = 3,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))

        // Footer: tiempo de lectura + vistas.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = androidx.compose.material.icons.Icons.Outlined.Schedule,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = Abior.textMuted,
            )
            Spacer(modifier = Modifier.width(3.dp))
            // Reading time is shown as the number followed by " min", with no rounding or
            // pluralisation.
            Text(
                text = "${articulo.readingTimeMin} min",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Icon(
                imageVector = androidx.compose.material.icons.Icons.Outlined.RemoveRedEye,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = Abior.textMuted,
            )
            Spacer(modifier = Modifier.width(3.dp))
            // The view count is printed as the raw number, without grouping or abbreviation.
            Text(
                text = "${articulo.viewsCount}",
                color = Abior.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}
