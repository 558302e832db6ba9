package art.abior.android.ui.tasks

import kotlin.jvm.internal.Lambda

/**
 * Adapter — [Function1] `<Int, Any?>` que mapea un índice de lista al valor devuelto
 * por aplicar [contentType] al ítem en esa posición.
 */
class ItemsContentTypeLambda<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must be within items, or the list access throws. A null result from contentType is
     * returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
