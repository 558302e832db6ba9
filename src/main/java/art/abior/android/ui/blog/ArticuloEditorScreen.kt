/*
 * Reads the stored access token once, then shows a spinner, a session-expired notice, or an
 * embedded WebView pointed at the blog editor URL built from the token and the ids. The loading
 * flag starts true and turns false only after the token has been read, so the token check never
 * runs against the initial null. The WebView is created once by the factory and reloaded in update
 * only when the computed URL changes.
 */
package art.abior.android.ui.blog

import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import art.abior.android.data.local.TokenStore
import art.abior.android.ui.shared.AbiorTopBar
import kotlinx.coroutines.flow.first
import java.net.URLEncoder

/**
 * Host del editor de blog web (`/embed/blog-editor`) dentro de un WebView
 * con JS + storage habilitados. Pasa el JWT por query param.
 *
 * Si no hay token de sesion, muestra un aviso en lugar del editor.
 * Sin `articuloId` (o en blanco) el editor se abre para un articulo nuevo.
 */
@Composable
fun ArticuloEditorScreen(
    blogId: String,
    articuloId: String? = null,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context, so the TokenStore is rebuilt only when the context changes, not on every
    // recomposition.
    val tokenStore = remember(context) { TokenStore(context) }
    var token by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }

    // System back always calls onBack, even when the WebView has its own page history to go back
    // through.
    BackHandler { onBack() }

    // Runs once when the screen enters composition; first() takes a single value from the flow, so
    // later token changes are not picked up here.
    LaunchedEffect(Unit) {
        token = tokenStore.accessToken.first()
        loading = false
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AbiorTopBar {
            Text(
                if (articuloId == null) "Nuevo articulo" else "Editar articulo",
                fontWeight = FontWeight.SemiBold,
            )
        }

        when {
            loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
            // Covers both a missing token and an empty or whitespace-only one.
            token.isNullOrBlank() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { Text("Sesion expirada. Inicia sesion otra vez.") }
            }
            else -> {
                // The URL is recomputed only when blogId, articuloId or token changes, so
                // recompositions alone do not cause a reload.
                val url = remember(blogId, articuloId, token) {
                    // Form encoding makes the token safe as a query value, for example "+" becomes
                    // "%2B" and a space becomes "+".
                    val encoded = URLEncoder.encode(token, "utf-8")
                    // Null or blank ids both map to "new", for example "  " gives "new" while "42"
                    // stays "42".
                    val art = articuloId?.takeIf { it.isNotBlank() } ?: "new"
                    "https://editor-host.example/embed/blog-editor?token=$encoded&blogId=$blogId&articuloId=$art"
                }
                // update runs on every recomposition, and the URL comparison keeps it from
                // reloading the editor and wiping its page state.
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            settings.cacheMode = WebSettings.LOAD_DEFAULT
                            settings.loadsImagesAutomatically = true
                            // A plain WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to an external browser.
                            webViewClient = WebViewClient()
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { webView ->
                        if (webView.url != url) webView.loadUrl(url)
                    },
                )
            }
        }
    }
}
