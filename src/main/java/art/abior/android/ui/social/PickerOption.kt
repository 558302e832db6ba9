/*
 * Immutable value that pairs an id with an alias; equality compares both fields.
 */
package art.abior.android.ui.social

data class PickerOption(val id: String, val alias: String)
