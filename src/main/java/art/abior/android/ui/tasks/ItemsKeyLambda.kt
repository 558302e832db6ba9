package art.abior.android.ui.tasks

import kotlin.jvm.internal.Lambda

/**
 * Adapter — [Function1] `<Int, Any>` que captura la función clave del caller y
 * mapea un índice de lista al valor de clave devuelto por aplicar [key] al
 * ítem en esa posición.
 */
class ItemsKeyLambda<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * The index must be within items, or the list access throws. key runs on each call, with no
     * caching.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
