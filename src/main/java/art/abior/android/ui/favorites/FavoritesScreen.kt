/*
 * Shows the user's favorites. On entering composition it fetches the favorites from the API once
 * and keeps only entries that have an alias. It then renders a spinner, an error message, an
 * empty-state message or a lazy list of rows. Each row uses two substring-matching helpers to turn
 * the content type string into an accent bar color and a localized label. Tapping a row hands the
 * type string and object id to the caller's callback. Loaded data lives in remembered Compose
 * state, so recompositions reuse it instead of fetching again.
 */
package art.abior.android.ui.favorites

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.FavoritoDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.SmartFilterBar
import art.abior.android.ui.theme.Abior

// Color según tipo de contenido
@Composable
private fun accentForType(typeStr: String?): Color = when {
    // The null check comes first so the later contains calls run on a non-null string. After that
    // the first matching branch wins, so "x.artefacto" gives green and an unmatched type falls to
    // red.
    typeStr == null               -> Abior.accentPrimary
    typeStr.contains("emprendimiento") -> Abior.accentPrimary
    typeStr.contains("artefacto") || typeStr.contains("arver") -> Color(0xFF4CAF50)
    typeStr.contains("plan")      -> Color(0xFF2196F3)
    typeStr.contains("quehacer")  -> Color(0xFFFF9800)
    // Tasks and steps share the chore orange at 70% alpha, so they read as lighter variants of the
    // same family.
    typeStr.contains("tarea")     -> Color(0xFFFF9800).copy(alpha = 0.7f)
    typeStr.contains("paso")      -> Color(0xFFFF9800).copy(alpha = 0.7f)
    typeStr.contains("nota")      -> Color(0xFF00BCD4)
    typeStr.contains("estacion")  -> Color(0xFF9C27B0)
    else                          -> Color(0xFFE53935)
}

// Etiqueta de tipo usando strings localizados
@Composable
private fun labelForType(typeStr: String?): String = when {
    // A null type gets the generic element label. For any type no branch matches, the else branch
    // takes the text after the first dot and capitalizes it, so "app.widget" becomes "Widget". A
    // string with no dot is kept whole, because substringAfter returns the input when the
    // delimiter is missing.
    typeStr == null               -> stringResource(R.string.label_element)
    typeStr.contains("emprendimiento") -> stringResource(R.string.label_emprendimiento)
    // Branch order decides overlaps: a string containing both "arver" and "artefacto" gets the
    // version label, because this check runs first.
    typeStr.contains("arver")     -> stringResource(R.string.label_version)
    typeStr.contains("artefacto") -> stringResource(R.string.label_artefacto)
    typeStr.contains("plan")      -> stringResource(R.string.label_plan)
    typeStr.contains("quehacer")  -> stringResource(R.string.label_quehacer)
    typeStr.contains("tarea")     -> stringResource(R.string.label_tarea)
    typeStr.contains("paso")      -> stringResource(R.string.label_paso)
    typeStr.contains("nota")      -> stringResource(R.string.label_nota)
    typeStr.contains("estacion")  -> stringResource(R.string.label_estacion)
    typeStr.contains("participacion") -> stringResource(R.string.label_participacion)
    typeStr.contains("entrega")   -> stringResource(R.string.label_entrega)
    typeStr.contains("hito")      -> stringResource(R.string.label_hito)
    typeStr.contains("testartefa")-> stringResource(R.string.label_test_artefacto)
    typeStr.contains("testversion")-> stringResource(R.string.label_test_version)
    typeStr.contains("monedero")  -> stringResource(R.string.label_monedero)
    else -> typeStr.substringAfter(".").replaceFirstChar { it.uppercase() }
}

/**
 * This screen does not navigate by itself. Logo taps and row taps are reported through the
 * callbacks, so the caller decides where they lead.
 */
@Composable
fun FavoritesScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onFavoritoClick: (type: String, id: String) -> Unit = { _, _ -> },
) {
    var favoritos by remember { mutableStateOf<List<FavoritoDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // This flag is set for a non-successful HTTP response, while error holds the message of a
    // thrown exception. The two are shown differently below.
    var hasLoadError by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the fetch runs once per entry into composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            val res = ApiClient.api.getFavoritos()
            if (res.isSuccessful) {
                // Solo mostrar favoritos que ya tienen alias
                favoritos = res.body()?.results?.filter { it.objectAlias != null } ?: emptyList()
            } else {
                hasLoadError = true
            }
        } catch (e: Exception) {
            error = e.message
        }
        // This runs after either the success path or the catch, so the spinner is always replaced
        // once the request ends without escaping the try.
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick)
        SmartFilterBar()

        // Branch order sets precedence: loading beats any error, an error beats the empty state,
        // and the list shows only when none of these apply.
        when {
            isLoading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            }
            hasLoadError || error != null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // When both flags could apply, the localized load-failure message wins over
                    // the raw exception text.
                    Text(
                        if (hasLoadError) stringResource(R.string.msg_error_load_favorites) else error ?: "",
                        color = Abior.textMuted, fontSize = 14.sp
                    )
                }
            }
            favoritos.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.empty_no_favorites), color = Abior.textMuted, fontSize = 16.sp)
                        Spacer(Modifier.height(8.dp))
                        Text(stringResource(R.string.msg_mark_favorites), color = Abior.textPlaceholder, fontSize = 13.sp)
                    }
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Keying by id lets the list keep each row's identity when the data changes. A
                    // click sends the content type (empty string if null) and the object id.
                    items(favoritos, key = { it.id }) { fav ->
                        FavoritoRow(fav, onClick = { onFavoritoClick(fav.contentTypeStr ?: "", fav.objectId) })
                    }
                }
            }
        }
    }
}

/**
 * Draws one favorite as an accent bar, a title and a type label, followed by a divider under the
 * text.
 */
@Composable
private fun FavoritoRow(fav: FavoritoDto, onClick: () -> Unit = {}) {
    val accentColor = accentForType(fav.contentTypeStr)
    val typeLabel = labelForType(fav.contentTypeStr)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.width(4.dp).height(52.dp).clip(RoundedCornerShape(2.dp)).background(accentColor)
        )
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // If the alias were null, the title would fall back to the first 8 characters of the
            // object id. take returns the whole id when it is shorter.
            Text(
                fav.objectAlias ?: fav.objectId.take(8),
                color = Abior.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            Spacer(Modifier.height(2.dp))
            Text(typeLabel, color = Abior.textMuted, fontSize = 13.sp)
        }
    }
    // The 34dp start inset equals 16dp row padding plus the 4dp bar plus the 14dp spacer, so the
    // divider starts under the text, not under the bar.
    HorizontalDivider(
        modifier = Modifier.padding(start = 34.dp),
        thickness = 1.dp,
        color = Abior.borderSubtle,
    )
}
