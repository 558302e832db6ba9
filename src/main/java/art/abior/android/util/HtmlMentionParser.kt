package art.abior.android.util

/**
 * Parser minimal de menciones en el body HTML con la forma
 * `<a data-mention-model="X" data-mention-id="Y" ...>@Alias</a>`.
 *
 * Los enlaces sin `data-mention-model` / `data-mention-id` quedan como texto.
 */
object HtmlMentionParser {

    sealed interface Token {
        val text: String
    }

    data class TextToken(override val text: String) : Token

    data class MentionToken(
        override val text: String,
        val model: String,
        val id: String,
        val alias: String,
        val href: String,
    ) : Token

    /**
     * The lazy `(.*?)` stops at the first `</a>`, so nested anchors get split wrong;
     * DOT_MATCHES_ALL lets the inner text span lines.
     */
    private val A_TAG_REGEX = Regex(
        "<a\\b([^>]*)>(.*?)</a>",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

    /**
     * An attribute value may be in double or single quotes; attributes without a value or without
     * quotes are ignored.
     */
    private val ATTR_REGEX = Regex("""([a-zA-Z_:-][a-zA-Z0-9_:-]*)\s*=\s*(?:"([^"]*)"|'([^']*)')""")

    fun parse(html: String): List<Token> {
        if (html.isEmpty()) return emptyList()
        val out = mutableListOf<Token>()
        var cursor = 0
        for (match in A_TAG_REGEX.findAll(html)) {
            if (match.range.first > cursor) {
                out += TextToken(html.substring(cursor, match.range.first))
            }
            val attrsRaw = match.groupValues[1]
            val inner = match.groupValues[2]
            val attrs = parseAttrs(attrsRaw)
            val model = attrs["data-mention-model"]
            val id = attrs["data-mention-id"]
            val alias = attrs["data-mention-alias"]
            val href = attrs["href"]
            if (model != null && id != null) {
                out += MentionToken(
                    text = decodeEntities(inner.ifEmpty { "@${alias ?: id}" }),
                    model = model,
                    id = id,
                    alias = decodeEntities(alias ?: ""),
                    href = href ?: "",
                )
            } else {
                // Anchors without both attributes are emitted with their original HTML, without
                // decoding entities.
                out += TextToken(html.substring(match.range.first, match.range.last + 1))
            }
            // The cursor moves to just after the tag, so the text between matches is neither lost
            // nor duplicated.
            cursor = match.range.last + 1
        }
        if (cursor < html.length) {
            out += TextToken(html.substring(cursor))
        }
        return out
    }

    private fun parseAttrs(raw: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        for (m in ATTR_REGEX.findAll(raw)) {
            val key = m.groupValues[1].lowercase()
            // Group 2 is empty when single quotes were used, so group 3 is taken; `a=""` also
            // yields an empty string. A repeated key keeps the last value.
            val v = m.groupValues[2].ifEmpty { m.groupValues[3] }
            map[key] = v
        }
        return map
    }

    /**
     * `&amp;` is decoded first, so "&amp;lt;" ends up as "<" rather than "&lt;".
     */
    private fun decodeEntities(s: String): String = s
        .replace("&amp;", "&")
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&#39;", "'")
        .replace("&nbsp;", " ")
}
