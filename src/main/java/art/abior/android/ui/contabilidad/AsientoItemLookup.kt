package art.abior.android.ui.contabilidad

/** Sin tipo de contenido; solo accede al item de la posición. */
internal fun asientoContentType(items: List<*>, i: Int): Any? {
    // Still throws IndexOutOfBoundsException for a bad position, though the result is always null.
    items[i]
    return null
}
