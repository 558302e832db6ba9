/*
 * Holds the editor's formatting toggles as Compose state, so composition reading them updates when
 * they change. It turns them into a SpanStyle on request.
 */
package art.abior.android.ui.creation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

/**
 * Estado de formato (negrita, cursiva, subrayado, alineación y color) del editor.
 */
class FormatState {
    var bold by mutableStateOf(false)
    var italic by mutableStateOf(false)
    var underline by mutableStateOf(false)
    var textAlign by mutableStateOf(TextAlign.Start)
    /**
     * Null means no color was picked. The span style then uses Color.Unspecified.
     */
    var textColor by mutableStateOf<Color?>(null)

    /**
     * Each toggle that is off yields an explicit Normal or None, so the style clears inherited
     * bold, italic or underline rather than leaving them unset. Alignment is not part of the span
     * style.
     */
    fun currentSpanStyle(): SpanStyle =
        SpanStyle(
            color = textColor ?: Color.Unspecified,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
            textDecoration = if (underline) TextDecoration.Underline else TextDecoration.None
        )
}
