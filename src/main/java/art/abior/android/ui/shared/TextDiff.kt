package art.abior.android.ui.shared

/**
 * Tokeniza conservando los whitespaces como tokens propios. Esto hace
 * que el diff por token muestre el agregado/eliminado con sus espacios
 * incorporados el contexto (la diferencia entre una palabra-pegada y
 * una palabra-con-hueco se ve clara).
 */
private fun tokenize(input: String): List<String> {
    // Tokens alternate between whitespace and non-whitespace runs; "ab  c" gives ["ab", "  ",
    // "c"]. Joined back, they rebuild the input exactly.
    if (input.isEmpty()) return emptyList()
    val tokens = mutableListOf<String>()
    val cur = StringBuilder()
    var inWs: Boolean? = null
    for (ch in input) {
        val isWs = ch.isWhitespace()
        if (inWs != null && isWs != inWs) {
            tokens.add(cur.toString())
            cur.clear()
        }
        cur.append(ch)
        inWs = isWs
    }
    if (cur.isNotEmpty()) tokens.add(cur.toString())
    return tokens
}

/**
 * Diff por tokens (LCS) entre dos textos; los tramos consecutivos del
 * mismo tipo se fusionan en una sola operación.
 */
fun diffWords(a: String, b: String): List<DiffOp> {
    val ta = tokenize(a)
    val tb = tokenize(b)
    val m = ta.size
    val n = tb.size
    // Early returns keep the whole original text as one op, which also skips allocating the table.
    if (m == 0 && n == 0) return emptyList()
    if (m == 0) return listOf(DiffOp.Added(b))
    if (n == 0) return listOf(DiffOp.Removed(a))
    // Tabla LCS por tokens
    val dp = Array(m + 1) { IntArray(n + 1) }
    for (i in 1..m) {
        for (j in 1..n) {
            dp[i][j] = if (ta[i - 1] == tb[j - 1]) dp[i - 1][j - 1] + 1
            else maxOf(dp[i - 1][j], dp[i][j - 1])
        }
    }
    // Recorrido hacia atrás; se invierte al final
    val ops = mutableListOf<DiffOp>()
    var i = m
    var j = n
    while (i > 0 && j > 0) {
        if (ta[i - 1] == tb[j - 1]) {
            ops.add(DiffOp.Same(ta[i - 1]))
            i--
            j--
        } else if (dp[i - 1][j] >= dp[i][j - 1]) {
            ops.add(DiffOp.Removed(ta[i - 1]))
            i--
        } else {
            ops.add(DiffOp.Added(tb[j - 1]))
            j--
        }
    }
    while (i > 0) {
        ops.add(DiffOp.Removed(ta[i - 1]))
        i--
    }
    while (j > 0) {
        ops.add(DiffOp.Added(tb[j - 1]))
        j--
    }
    ops.reverse()
    val merged = mutableListOf<DiffOp>()
    for (op in ops) {
        val last = merged.lastOrNull()
        // Same-class neighbours are concatenated, e.g. Added("x"), Added(" ") becomes Added("x ").
        if (last != null && last.javaClass == op.javaClass) {
            merged[merged.lastIndex] = when (last) {
                is DiffOp.Same -> DiffOp.Same(last.text + op.text)
                is DiffOp.Added -> DiffOp.Added(last.text + op.text)
                is DiffOp.Removed -> DiffOp.Removed(last.text + op.text)
            }
            continue
        }
        merged.add(op)
    }
    return merged
}

/**
 * Convierte HTML básico a texto plano para diff. Reemplaza
 * `</p><p>` y `<br>` por saltos de línea, luego strip cualquier tag
 * remanente.
 */
fun stripHtml(input: String): String {
    if (input.isEmpty()) return ""
    var t = input
    // Cada frontera entre párrafos se convierte en un salto doble.
    t = t.replace(Regex("</p>\\s*<p[^>]*>"), "\n\n")
    // Runs before the generic tag strip; otherwise <br> would vanish without leaving a line break.
    t = t.replace(Regex("<br\\s*/?>"), "\n")
    t = t.replace(Regex("</?[a-zA-Z][^>]*>"), "")
    // Decodificar algunos entities mínimos
    t = t.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
    return t.trim()
}
