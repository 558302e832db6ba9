/*
 * Renders the note body as one editable text field, and every character in it takes the same
 * style, built from the given FormatState. The field keeps no text of its own: each edit is passed
 * to onContentChange, and the caller must pass the new string back as content for the edit to
 * appear.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

@Composable
fun NotaContent(
    content: String,
    onContentChange: (String) -> Unit,
    formatState: FormatState,
    modifier: Modifier = Modifier
) {
    val textPrimary = Abior.textPrimary
    val textSize = 15.sp
    // Bold, italic and underline each apply to the whole text, not to a selection, and a false
    // flag gives the normal variant.
    val weight = if (formatState.bold) FontWeight.Bold else FontWeight.Normal
    val style = if (formatState.italic) FontStyle.Italic else FontStyle.Normal
    val decoration = if (formatState.underline) TextDecoration.Underline else TextDecoration.None

    val textStyle = TextStyle(
        color = textPrimary,
        fontSize = textSize,
        fontWeight = weight,
        fontStyle = style,
        textDecoration = decoration,
        textAlign = formatState.textAlign,
        lineHeight = 22.sp
    )

    // The scroll modifier comes before padding, so the padding sits inside the scrolled area and
    // moves with the text.
    BasicTextField(
        value = content,
        onValueChange = onContentChange,
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        textStyle = textStyle,
        cursorBrush = SolidColor(Abior.accentPrimary)
    )
}
