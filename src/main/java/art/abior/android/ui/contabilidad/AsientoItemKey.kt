package art.abior.android.ui.contabilidad

/** key de cada item de la lista: se delega en `key` con el índice y el item de esa posición. */
internal fun <T> asientoKey(items: List<T>, key: (Int, T) -> Any, i: Int): Any =
    key(i, items[i])
