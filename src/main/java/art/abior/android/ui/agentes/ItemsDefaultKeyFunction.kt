/*
 * A function object that ignores its argument and always returns null.
 */
package art.abior.android.ui.agentes

private object ItemsDefaultKeyFunction : (@kotlin.ParameterName(name = "it") Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
