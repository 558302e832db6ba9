/*
 * Renders a possibly HTML-formatted string as Compose text in which mentions become underlined,
 * primary-coloured, tappable spans. Null or empty input renders nothing, and input without '<' is
 * shown as plain Text without parsing. Otherwise the string is parsed into text and mention tokens
 * and built into an AnnotatedString where each mention carries a "MENTION" annotation of
 * "model:id". A tap at an offset looks up that annotation and passes its two halves to the handler
 * supplied through LocalOnMentionClick.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

import art.abior.android.util.HtmlMentionParser

/**
 * The default is a no-op, so taps on mentions do nothing until an ancestor provides a handler.
 */
val LocalOnMentionClick = compositionLocalOf<(type: String, id: String) -> Unit> { { _, _ -> } }

@Composable
fun MentionHtmlText(
    text: String?,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current
) {
    val safe = text ?: ""
    if (safe.isEmpty()) return
    if (!safe.contains('<')) {
        Text(text = safe, modifier = modifier, maxLines = maxLines, overflow = overflow, style = style)
        return
    }
    val onClick = LocalOnMentionClick.current
    // Parsing is cached and reruns only when the input string changes.
    val tokens = remember(safe) { HtmlMentionParser.parse(safe) }
    val mentionColor = MaterialTheme.colorScheme.primary
    val annotated = remember(tokens, mentionColor) {
        buildAnnotatedString {
            for (t in tokens) {
                when (t) {
                    is HtmlMentionParser.TextToken -> append(t.text)
                    is HtmlMentionParser.MentionToken -> {
                        val start = length
                        // Annotation holds "model:id" for the click handler
                        pushStringAnnotation(tag = "MENTION", annotation = "${t.model}:${t.id}")
                        withSpan(SpanStyle(color = mentionColor, textDecoration = TextDecoration.Underline)) {
                            append(t.text)
                        }
                        pop()
                        val end = length
                    }
                }
            }
        }
    }
    val combinedStyle = style.copy(color = style.color)
    val onTextClick = remember(annotated, onClick) {
        { offset: Int ->
            val ann = annotated.getStringAnnotations("MENTION", offset, offset).firstOrNull()
            if (ann != null) {
                // With limit = 2 the split happens only at the first colon, so "user:a:b" gives
                // type "user" and id "a:b". An annotation with no colon yields one part and the
                // tap is ignored.
                val parts = ann.item.split(":", limit = 2)
                if (parts.size == 2 && onClick != null) onClick(parts[0], parts[1])
            }
        }
    }
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = combinedStyle,
        maxLines = maxLines,
        overflow = overflow,
        onClick = onTextClick
    )
}

/**
 * Pops back to this style's index even if block throws, which keeps pushes and pops balanced.
 */
private inline fun AnnotatedString.Builder.withSpan(style: SpanStyle, block: AnnotatedString.Builder.() -> Unit) {
    val idx = pushStyle(style)
    try {
        block(this)
    } finally {
        pop(idx)
    }
}
