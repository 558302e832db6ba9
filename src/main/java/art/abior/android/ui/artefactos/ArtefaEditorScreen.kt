/*
 * Shows the artefact editor web page inside a WebView, authenticated with the stored access token.
 * The screen starts in a loading state; a one-shot effect reads the current token and clears that
 * state. The body then picks one of three views: a spinner, a session-expired message, or the
 * WebView. The page URL carries the kind, the parent id and the URL-encoded token.
 */
package art.abior.android.ui.artefactos

import android.annotation.SuppressLint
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
import java.net.URLEncoder
import kotlinx.coroutines.flow.first

/**
 * Pantalla que hostea el embed del editor de artefactos en un WebView.
 * Pasa kind, parentId y el token de sesion en la query del URL.
 *
 *   - WebView con javaScriptEnabled=true.
 *   - back del system -> onBack.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ArtefaEditorScreen(
  kind: ArtefaKind,
  parentId: String,
  onBack: () -> Unit,
) {
  val context = LocalContext.current
  // Keyed on context, so the TokenStore is rebuilt only when the context changes.
  val tokenStore = remember(context) { TokenStore(context) }
  var token by remember { mutableStateOf<String?>(null) }
  var loading by remember { mutableStateOf(true) }

  // Override del back del system -> pop nav en vez de cerrar la app.
  BackHandler { onBack() }

  // Keyed on Unit, so this runs once per entry into composition. first() takes only the current
  // token value, so later token changes do not reach this screen.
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
        "Editar ${kind.label}",
        fontWeight = FontWeight.SemiBold,
      )
    }
    when {
      loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
      }
      // Reached once loading ends with a null, empty or whitespace-only token.
      token.isNullOrBlank() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("Sesion expirada. Inicia sesion otra vez.")
      }
      else -> {
        // The previous branch has already excluded null, so !! does not throw here.
        val tk = token!!
        // The URL is rebuilt only when tk, kind or parentId changes.
        val url = remember(tk, kind, parentId) {
          // Token codificado para la query string.
          val tkEnc = URLEncoder.encode(tk, "utf-8")
          "https://app.example/embed/artefa-editor?kind=${kind.queryKey}&id=$parentId&token=$tkEnc"
        }
        // factory builds the WebView once. update runs on each recomposition and loads the URL
        // only if it differs from the page already shown, so recompositions do not reload the
        // editor.
        AndroidView(
          modifier = Modifier.fillMaxSize(),
          factory = { ctx ->
            WebView(ctx).apply {
              settings.javaScriptEnabled = true
              settings.domStorageEnabled = true
              settings.cacheMode = WebSettings.LOAD_DEFAULT
              settings.loadsImagesAutomatically = true
              // A plain WebViewClient keeps link navigation inside this WebView rather than
              // handing it to another app.
              webViewClient = WebViewClient()
            }
          },
          update = { wv ->
            if (wv.url != url) {
              wv.loadUrl(url)
            }
          },
        )
      }
    }
  }
}
