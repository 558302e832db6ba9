/*
 * Key function that returns null for every item, whatever it receives.
 */
package art.abior.android.ui.inversiones

private object FkPickerDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
