package art.abior.android.ui.tasks

import kotlin.jvm.internal.Lambda

/**
 * Adapter — [Function1] por defecto para items(): devuelve null para cualquier ítem.
 */
object ItemsNullKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Returns null for every item, whatever its type.
     */
    override fun invoke(item: Any?): Any? = null
}
