/*
 * Converts between the note editor's plain text, formatted as a whole by one FormatState, and the
 * HTML stored as the note's content. serializeNotaToHtml writes a single styled paragraph, and
 * formatStateFromHtml reads back only the formatting by scanning that HTML for tags and style
 * properties.
 */
package art.abior.android.ui.creation

import android.text.TextUtils
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextAlign

/**
 * Convierte el texto plano del editor en el HTML que se guarda como contenido de la nota: un solo
 * párrafo con el formato del editor (que aplica a todo el texto) y un <br> por cada salto de línea.
 */
internal fun serializeNotaToHtml(text: String, formatState: FormatState): String {
    // Only non-default alignments and a set color become CSS properties, so a start-aligned,
    // uncolored note gets no style attribute at all.
    val styles = buildList {
        when (formatState.textAlign) {
            TextAlign.Center -> add("text-align:center")
            TextAlign.End, TextAlign.Right -> add("text-align:right")
            TextAlign.Justify -> add("text-align:justify")
            else -> {}
        }
        // The mask drops the alpha byte, so opaque red 0xFFFF0000 is written as color:#FF0000.
        formatState.textColor?.let { add("color:#%06X".format(it.toArgb() and 0xFFFFFF)) }
    }
    val styleAttr = if (styles.isEmpty()) "" else " style=\"${styles.joinToString(";")}\""
    val open = (if (formatState.bold) "<b>" else "") + (if (formatState.italic) "<i>" else "") +
        (if (formatState.underline) "<u>" else "")
    val close = (if (formatState.underline) "</u>" else "") + (if (formatState.italic) "</i>" else "") +
        (if (formatState.bold) "</b>" else "")
    // Each line is HTML-escaped before joining, so a line like a<b becomes a&lt;b and the inserted
    // <br> tags are the only markup in the body.
    val body = text.split("\n").joinToString("<br>") { TextUtils.htmlEncode(it) }
    return "<p$styleAttr>$open$body$close</p>"
}

/** Lee del HTML de una nota el formato que el editor aplica a todo el texto. */
internal fun formatStateFromHtml(html: String): FormatState = FormatState().apply {
    val lower = html.lowercase()
    // These are plain substring tests on the lowercased HTML, so a tag found anywhere turns the
    // flag on for the whole text.
    bold = "<b>" in lower || "<strong" in lower
    italic = "<i>" in lower || "<em" in lower
    underline = "<u>" in lower
    textAlign = when (Regex("text-align:\\s*(\\w+)").find(lower)?.groupValues?.get(1)) {
        "center" -> TextAlign.Center
        "right" -> TextAlign.End
        "justify" -> TextAlign.Justify
        else -> TextAlign.Start
    }
    // The lookbehind stops names like background-color from matching. The six hex digits then get
    // a full alpha byte, the reverse of the mask used when writing.
    textColor = Regex("(?<![-\\w])color:\\s*#([0-9a-f]{6})").find(lower)
        ?.let { Color(0xFF000000 or it.groupValues[1].toLong(16)) }
}
