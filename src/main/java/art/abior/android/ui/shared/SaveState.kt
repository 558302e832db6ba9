/*
 * Enumerates four save states: saving, offline, saved and draft.
 */
package art.abior.android.ui.shared

enum class SaveState { SAVING, OFFLINE, SAVED, DRAFT }
