/*
 * Shows a fragment of rich HTML inside a Compose layout by wrapping it in a themed document and
 * loading it into an embedded WebView. The composable reads dark mode and the Material color
 * scheme, builds the page once per html and theme combination, and reloads it on each update pass.
 * Link taps go through interceptInternalLink, which splits the path, translates its first segment
 * with sectionToModel and hands the (model, id) pair to the mention callback. Any other link is
 * left to the WebView. colorToHex supplies the link color from the theme's primary color.
 */
package art.abior.android.ui.shared

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Renderiza HTML rico con estilos que respetan el tema claro/oscuro.
 * JS off. Link taps que apuntan a rutas internas (/agenda/...,
 * portal.example/...) se interceptan y se mandan a [LocalOnMentionClick].
 */
@Composable
fun RichHtmlWebView(html: String, modifier: Modifier = Modifier) {
    val dark = isSystemInDarkTheme()
    val colorScheme = MaterialTheme.colorScheme
    val onMentionClick = LocalOnMentionClick.current
    // Keyed on html, dark and colorScheme, so the wrapped page string is rebuilt only when the
    // content or theme changes, not on every recomposition.
    val wrapped = remember(html, dark, colorScheme) {
        wrapHtml(html, dark, primaryHex = colorToHex(colorScheme.primary.value))
    }
    // factory runs once to create and configure the WebView. update runs after it and again on
    // later recompositions, reloading the current wrapped page each time.
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = false
                settings.builtInZoomControls = false
                settings.loadWithOverviewMode = true
                // Zero is a fully transparent ARGB color.
                setBackgroundColor(0)
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // With no URL, returning false lets the WebView handle the navigation
                        // itself.
                        val url = request?.url?.toString() ?: return false
                        return interceptInternalLink(url, onMentionClick)
                    }
                }
            }
        },
        update = { wv -> wv.loadDataWithBaseURL("https://portal.example/", wrapped, "text/html", "utf-8", null) },
    )
}

/** Intercepta taps a rutas internas y los mapea a (model, id) de la app. */
private fun interceptInternalLink(url: String, onMentionClick: ((String, String) -> Unit)?): Boolean {
    // Accepts root-relative paths and both schemes of the portal host, reducing each to a path
    // that starts with a slash. Any other URL returns false, so the WebView handles it.
    val path = when {
        url.startsWith("/") -> url
        url.startsWith("https://portal.example/") -> url.removePrefix("https://portal.example")
        url.startsWith("http://portal.example/") -> url.removePrefix("http://portal.example")
        else -> return false
    }
    val parts = path.trimStart('/').split('/', limit = 3)
    // A path with only one segment, such as /socios, has no id and is not intercepted.
    if (parts.size < 2) return false
    val model = sectionToModel(parts[0]) ?: return false
    val id = parts[1].substringBefore('?').substringBefore('#')
    onMentionClick?.invoke(model, id)
    // Reports the tap as handled only when a callback exists. Without one, false lets the WebView
    // follow the link.
    return onMentionClick != null
}

/**
 * Maps a plural URL section to its singular model name. An unknown section returns null, which
 * leaves the link to the WebView.
 */
internal fun sectionToModel(section: String): String? = when (section) {
    "entidades"  -> "entidad"
    "socios"     -> "socio"
    "agentes"    -> "agente"
    "grupos"     -> "grupo"
    "planes"     -> "plan"
    "rondas"     -> "ronda"
    "estaciones" -> "estacion"
    "tareas"     -> "tarea"
    "quehaceres" -> "quehacer"
    "agenda"     -> "evento"
    "notas"      -> "nota"
    "blog"       -> "articulo"
    "compromisos" -> "compromiso"
    "casos-inversion" -> "casoinversion"
    "arvers"     -> "arver"
    "artefactos" -> "artefacto"
    "aportaciones" -> "aportacion"
    "participaciones" -> "participacion"
    "emprendimientos" -> "emprendimiento"
    else -> null
}

/**
 * Wraps the fragment in a complete document with a viewport meta tag and a stylesheet whose
 * palette depends on dark, and colors links with primaryHex.
 */
private fun wrapHtml(html: String, dark: Boolean, primaryHex: String): String {
    val bg        = if (dark) "" else ""
    val fg        = if (dark) "" else ""
    val muted     = if (dark) "" else ""
    val border    = if (dark) "" else ""
    return """
        <!doctype html>
        <html><head><meta charset="utf-8" />
        <meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=2" />
        <style>
          html, body { margin: 0; padding: 0; background: $bg; color: $fg;
            font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, sans-serif;
            font-size: 15px; line-height: 1.55; }
          body { padding: 8px 12px 32px; }
          p, ul, ol, blockquote, pre, table { margin: 0 0 12px; }
          h1, h2, h3, h4, h5, h6 { margin: 18px 0 10px; line-height: 1.25; }
          h1 { font-size: 1.6em; } h2 { font-size: 1.35em; } h3 { font-size: 1.15em; }
          a { color: $primaryHex; text-decoration: underline; word-break: break-word; }
          img, video, iframe { max-width: 100%; height: auto; border-radius: 6px; }
          iframe { aspect-ratio: 16/9; width: 100%; }
          pre, code { background: ${if (dark) "" else ""};
            color: $fg; border-radius: 6px; font-family: ui-monospace, SFMono-Regular, Menlo, monospace; }
          pre { padding: 10px; overflow-x: auto; }
          code { padding: 1px 4px; }
          blockquote { border-left: 3px solid $border; padding-left: 12px; color: $muted; }
          table { border-collapse: collapse; width: 100%; }
          th, td { border: 1px solid $border; padding: 6px 8px; text-align: left; }
          th { background: ${if (dark) "" else ""}; }
          figure { margin: 12px 0; }
          figcaption { color: $muted; font-size: 0.85em; margin-top: 4px; }
        </style></head>
        <body>$html</body></html>
    """.trimIndent()
}

/** Formatea los componentes R, G y B del ULong de un Color de Compose. */
private fun colorToHex(rgba: ULong): String {
    // Takes the upper 32 bits of the packed value as ARGB. Each channel is then an 8-bit mask, so
    // 0xFF6200EE gives r 98, g 0 and b 238.
    val argb = (rgba shr 32).toLong() and 0xFFFFFFFFL
    val r = ((argb shr 16) and 0xFF).toInt()
    val g = ((argb shr 8) and 0xFF).toInt()
    val b = (argb and 0xFF).toInt()
    return "".format(r, g, b)
}
