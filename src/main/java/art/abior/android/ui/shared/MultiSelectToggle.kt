/*
 * Builds a click handler that toggles one string value in a multi-selection.
 */
package art.abior.android.ui.shared

private class MultiSelectToggle(
    private val checked: Boolean,
    private val selectedValues: List<String>,
    private val value: String,
    private val onChange: (List<String>) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Checked removes the first matching entry; unchecked appends value, so ["a"] becomes
        // ["a", "b"].
        val newList = if (checked) selectedValues - value
        else selectedValues + value
        onChange(newList)
    }
}
